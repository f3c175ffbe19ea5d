/*
 * Holds the "new_size" value of the os-extend object; because it is a primitive int, a missing key
 * leaves it at 0.
 */
package com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_action;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class OsExtend {

    @JsonProperty("new_size")
    private int newSize;
}
