/*
 * Read-only link (href and rel) from a share listing; there are no setters, so Jackson fills the
 * annotated fields directly and skips unknown keys.
 */
package com.kt.cloud.openstackapigw.openstack.response.share_v2_projectid_shares;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinksItem {
	@JsonProperty("href")
	private String href;

	@JsonProperty("rel")
	private String rel;

	public String getHref() {
		return href;
	}

	public String getRel() {
		return rel;
	}
}
