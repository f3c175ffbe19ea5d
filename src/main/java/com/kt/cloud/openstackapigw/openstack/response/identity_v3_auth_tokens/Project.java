/*
 * The project a token is scoped to, with its Domain.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Project {

    @JsonProperty("domain")
    private Domain domain;

    @JsonProperty("name")
    private String name;

    @JsonProperty("id")
    private String id;
}
