/*
 * One entry of the projects list, mapping snake_case keys such as domain_id and parent_id to
 * camelCase fields and ignoring unknown keys. Both primitive booleans read false when their keys
 * are missing.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_projects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles.Links;
import lombok.AccessLevel;
import lombok.Getter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class ProjectsItem {

    @JsonProperty("domain_id")
    private String domainId;

    /**
     * The Lombok getter is switched off so that the accessor is isIsDomain(), the same naming used
     * for the other is-prefixed booleans.
     */
    @JsonProperty("is_domain")
    @Getter(AccessLevel.NONE)
    private boolean isDomain;

    @JsonProperty("parent_id")
    private String parentId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("options")
    private Options options;

    @JsonProperty("description")
    private String description;

    @JsonProperty("links")
    private Links links;

    @JsonProperty("id")
    private String id;

    /**
     * Lombok generates isEnabled() for this field, and an absent key reads as false rather than
     * null.
     */
    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("tags")
    private List<String> tags;

    public boolean isIsDomain() {
        return isDomain;
    }
}
