/*
 * Root of a role list response, binding "roles" to a list of RolesItem and "links" to the paging
 * Links in the same package.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class RolesDto {

    @JsonProperty("roles")
    private List<RolesItem> roles;

    @JsonProperty("links")
    private Links links;
}
