/*
 * Share settings of a create request, each bound to an explicit snake_case JSON key and read
 * through Lombok getters, with unknown keys ignored.
 */
package com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_post;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AccessLevel;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Share {

    @JsonProperty("metadata")
    private Metadata metadata;

    @JsonProperty("share_network_id")
    private String shareNetworkId;

    @JsonProperty("share_type")
    private String shareType;

    /**
     * Size is kept as text, so a numeric JSON value is coerced to a String and nothing here checks
     * its range.
     */
    @JsonProperty("size")
    private String size;

    @JsonProperty("snapshot_id")
    private String snapshotId;

    @JsonProperty("name")
    private String name;

    /**
     * The Lombok getter is suppressed so that the hand-written isIsPublic() below is the only
     * accessor; a missing key leaves false.
     */
    @JsonProperty("is_public")
    @Getter(AccessLevel.NONE)
    private boolean isPublic;

    @JsonProperty("description")
    private String description;

    @JsonProperty("share_group_id")
    private String shareGroupId;

    @JsonProperty("share_proto")
    private String shareProto;

    public boolean isIsPublic() {
        return isPublic;
    }
}
