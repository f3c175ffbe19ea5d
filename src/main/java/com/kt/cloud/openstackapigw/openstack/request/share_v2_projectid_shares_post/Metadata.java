/*
 * Declares no fields, so any metadata object is accepted and all of its keys are dropped.
 */
package com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_post;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata {
}
