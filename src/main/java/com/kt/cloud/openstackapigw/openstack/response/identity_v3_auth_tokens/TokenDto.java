/*
 * Root wrapper whose only bound key, "token", becomes a Token; the field is null if the key is
 * missing.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class TokenDto {

    @JsonProperty("token")
    private Token token;
}
