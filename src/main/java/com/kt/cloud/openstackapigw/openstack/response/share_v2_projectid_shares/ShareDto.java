/*
 * Wraps the single share object under the share key of a share response, which Manila unwraps with
 * getShare.
 */
package com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_shares;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareDto {
	@JsonProperty("share")
	private Share share;

	public Share getShare() {
		return share;
	}
}
