/*
 * Declares no fields, so any options object is accepted and all of its keys are dropped.
 */
package com.kt.cloud.openstackapigw.openstack.response.identity_v3_roles;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Options {
}
