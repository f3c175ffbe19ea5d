/*
 * Paging links: self is a string, while next and previous are typed Object, so JSON null or any
 * other value binds without failing.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Links {

    @JsonProperty("next")
    private Object next;

    @JsonProperty("previous")
    private Object previous;

    @JsonProperty("self")
    private String self;
}
