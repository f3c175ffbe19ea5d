/*
 * Binds a JSON body of the form {"os-extend": {...}} to an OsExtend and ignores any other keys; it
 * has only a getter, so Jackson fills the field directly.
 */
package com.kt.cloud.openstackapigw.openstack.request.share_v2_projectid_shares_action;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class ExtendShareDto {

    @JsonProperty("os-extend")
    private OsExtend osExtend;
}
