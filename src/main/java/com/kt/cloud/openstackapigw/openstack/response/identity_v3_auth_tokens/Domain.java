/*
 * The domain a token's user or project belongs to, by id and name.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Domain {

    @JsonProperty("name")
    private String name;

    @JsonProperty("id")
    private String id;
}
