/*
 * The token's user: name, id, password expiry as an unparsed string, and a nested Domain, each
 * null when its key is absent.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class User {

    @JsonProperty("domain")
    private Domain domain;

    @JsonProperty("name")
    private String name;

    @JsonProperty("password_expires_at")
    private String passwordExpiresAt;

    @JsonProperty("id")
    private String id;
}
