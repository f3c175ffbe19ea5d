/*
 * Token object: it binds timestamps, authentication methods, audit ids, the catalog, roles,
 * project and user through explicit JSON keys, with unknown keys ignored.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_tokens;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles.RolesItem;
import lombok.AccessLevel;
import lombok.Getter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Token {

    /**
     * expires_at and issued_at are kept as raw strings and are not parsed into times.
     */
    @JsonProperty("expires_at")
    private String expiresAt;

    /**
     * The getter is suppressed so that isIsDomain() is the accessor; the value is false when the
     * key is missing.
     */
    @JsonProperty("is_domain")
    @Getter(AccessLevel.NONE)
    private boolean isDomain;

    @JsonProperty("methods")
    private List<String> methods;

    @JsonProperty("audit_ids")
    private List<String> auditIds;

    @JsonProperty("catalog")
    private List<CatalogItem> catalog;

    @JsonProperty("roles")
    private List<RolesItem> roles;

    @JsonProperty("project")
    private Project project;

    @JsonProperty("user")
    private User user;

    @JsonProperty("issued_at")
    private String issuedAt;

    public boolean isIsDomain() {
        return isDomain;
    }
}
