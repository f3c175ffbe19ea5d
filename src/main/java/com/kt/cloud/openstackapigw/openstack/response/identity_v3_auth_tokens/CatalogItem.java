/*
 * One service of the token's catalog with its EndpointsItem list.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

import java.util.List;

/**
 * Unknown keys in a catalog entry are skipped instead of failing deserialization of the whole
 * token response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class CatalogItem {

    /**
     * Stays null when the entry has no endpoints key.
     */
    @JsonProperty("endpoints")
    private List<EndpointsItem> endpoints;

    @JsonProperty("name")
    private String name;

    @JsonProperty("id")
    private String id;

    @JsonProperty("type")
    private String type;
}
