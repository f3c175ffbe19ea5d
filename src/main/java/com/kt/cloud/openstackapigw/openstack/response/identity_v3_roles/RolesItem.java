/*
 * One role entry, bound to string and Object fields with unknown keys ignored.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class RolesItem {

    /**
     * domain_id and description are typed Object, so null, a string or a nested value all bind,
     * and readers must check the runtime type before use.
     */
    @JsonProperty("domain_id")
    private Object domainId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("options")
    private Options options;

    @JsonProperty("description")
    private Object description;

    @JsonProperty("links")
    private Links links;

    @JsonProperty("id")
    private String id;
}
