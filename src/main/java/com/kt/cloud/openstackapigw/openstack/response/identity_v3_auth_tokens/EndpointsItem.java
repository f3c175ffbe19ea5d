/*
 * Maps one endpoint entry to plain string fields and ignores unknown keys.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class EndpointsItem {

    @JsonProperty("region_id")
    private String regionId;

    @JsonProperty("id")
    private String id;

    /**
     * Because interface is a Java keyword, the JSON key is bound to jsonMemberInterface and read
     * through getJsonMemberInterface().
     */
    @JsonProperty("interface")
    private String jsonMemberInterface;

    @JsonProperty("region")
    private String region;

    @JsonProperty("url")
    private String url;
}
