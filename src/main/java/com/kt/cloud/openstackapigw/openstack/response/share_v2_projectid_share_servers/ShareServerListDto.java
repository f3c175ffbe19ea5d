/*
 * Holds the share server list that Jackson reads from the share_servers key of a share-servers
 * listing response, ignoring any other keys.
 */
package com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_share_servers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareServerListDto {
    @JsonProperty("share_servers")
    private List<ShareServersItem> shareServers;

    public List<ShareServersItem> getShareServers() {
        return shareServers;
    }
}
