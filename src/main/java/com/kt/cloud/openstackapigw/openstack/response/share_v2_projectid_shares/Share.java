/*
 * Holds a single share as Jackson binds it from a share response, field by field from snake_case
 * keys, ignoring unknown keys. Manila.fetchShare copies part of it into its own Share model, and
 * Manila.createShare reads only the id.
 */
package com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_shares;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Share {
	@JsonProperty("availability_zone")
	private String availabilityZone;

	/**
	 * Metadata pairs, with each value bound as a string.
	 */
	@JsonProperty("metadata")
	private Map<String,String> metadata;

	@JsonProperty("volume_type")
	private String volumeType;

	@JsonProperty("snapshot_id")
	private String snapshotId;

	@JsonProperty("created_at")
	private String createdAt;

	@JsonProperty("description")
	private String description;

	@JsonProperty("share_network_id")
	private String shareNetworkId;

	/**
	 * Manila.fetchShare reads this only when export_location is null, and takes its first entry as
	 * the fallback address.
	 */
	@JsonProperty("export_locations")
	private List<String> exportLocations;

	/**
	 * A primitive, so a response with no size key leaves 0 here rather than null.
	 */
	@JsonProperty("size")
	private int size;

	/**
	 * Manila.fetchShare prefers this over export_locations whenever it is non-null.
	 */
	@JsonProperty("export_location")
	private String exportLocation;

	@JsonProperty("share_type")
	private String shareType;

	@JsonProperty("project_id")
	private String projectId;

	@JsonProperty("share_server_id")
	private String shareServerId;

	@JsonProperty("name")
	private String name;

	/**
	 * A primitive flag that stays false when the key is absent. It is read through isIsPublic.
	 */
	@JsonProperty("is_public")
	private boolean isPublic;

	@JsonProperty("host")
	private String host;

	@JsonProperty("links")
	private List<LinksItem> links;

	@JsonProperty("id")
	private String id;

	@JsonProperty("status")
	private String status;

	@JsonProperty("share_proto")
	private String shareProto;

	public String getAvailabilityZone() {
		return availabilityZone;
	}

	public Map<String,String> getMetadata() {
		return metadata;
	}

	public String getVolumeType() {
		return volumeType;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;
	}

	public String getShareNetworkId() {
		return shareNetworkId;
	}

	public List<String> getExportLocations() {
		return exportLocations;
	}

	public int getSize() {
		return size;
	}

	public String getExportLocation() {
		return exportLocation;
	}

	public String getShareType() {
		return shareType;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getShareServerId() {
		return shareServerId;
	}

	public String getName() {
		return name;
	}

	public boolean isIsPublic() {
		return isPublic;
	}

	public String getHost() {
		return host;
	}

	public List<LinksItem> getLinks() {
		return links;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getShareProto() {
		return shareProto;
	}
}
