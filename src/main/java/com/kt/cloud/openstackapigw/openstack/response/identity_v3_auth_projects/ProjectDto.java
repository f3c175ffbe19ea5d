/*
 * Root of a project list response: "projects" becomes a list of ProjectsItem and "links" a Links,
 * each null when its key is absent.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_auth_projects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles.Links;
import lombok.Getter;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class ProjectDto {

    @JsonProperty("projects")
    private List<ProjectsItem> projects;

    @JsonProperty("links")
    private Links links;
}
