package com.kt.cloud.openstackapigw.netapp;

import com.kt.cloud.openstackapigw.openstack.OpenStackApiClient;

/**
 * NetApp G/W 요청 client: OpenStack 과 같은 JSON/HTTP 요청이므로 OpenStackApiClient 로 보냅니다.
 */
public final class NetAppApiClient {

    private NetAppApiClient() {
    }

    public static OpenStackApiClient.OpenStackApiClientBuilder builder() {
        return OpenStackApiClient.builder();
    }
}
