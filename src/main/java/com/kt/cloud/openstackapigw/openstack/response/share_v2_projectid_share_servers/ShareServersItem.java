/*
 * Holds one share server entry from a share-servers listing. Jackson binds each field to its
 * snake_case JSON key and ignores unknown keys. All values stay as raw strings, timestamps
 * included.
 */
package com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_share_servers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareServersItem {
	@JsonProperty("share_network_id")
	private String shareNetworkId;

	@JsonProperty("updated_at")
	private String updatedAt;

	@JsonProperty("project_id")
	private String projectId;

	@JsonProperty("share_network_name")
	private String shareNetworkName;
	
	@JsonProperty("host")
	private String host;

	@JsonProperty("id")
	private String id;

	/**
	 * Manila.fetchShareServers compares this exactly against lowercase active, so only entries
	 * with that status become ShareServer models.
	 */
	@JsonProperty("status")
	private String status;

	public String getShareNetworkId() {
		return shareNetworkId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getShareNetworkName() {
		return shareNetworkName;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}
}
