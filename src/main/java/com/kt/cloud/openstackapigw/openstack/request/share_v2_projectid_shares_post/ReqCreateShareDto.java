/*
 * Top-level create request body: the "share" key is bound to a Share, sibling keys are ignored,
 * and the field stays null if "share" is absent.
 */
package com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_post;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class ReqCreateShareDto {

    @JsonProperty("share")
    private Share share;
}
