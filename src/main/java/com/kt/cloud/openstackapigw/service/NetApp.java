/*
 * Asks the NetApp gateway to create a CIFS server by POSTing a JSON body with svm_name and
 * share_type to the configured endpoint plus "/ncs/cifs", through NetAppApiClient.
 */
package com.kt.cloud.openstackapigw.service;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.kt.cloud.openstackapigw.netapp.NetAppApiClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service
public class NetApp {

    private static final Logger log = LoggerFactory.getLogger(NetApp.class);

    @Value("${kt.netapp.api-endpoint}")
    private String netappApiEndpointUrl;

    /**
     * Both values are escaped before formatting, so quotes in an id cannot break the JSON.
     */
    public void createCifsServer(String shareServerId, String shareType) throws Exception {
        NetAppApiClient.builder()
            .uri(netappApiEndpointUrl + "/ncs/cifs")
            .httpMethod(HttpMethod.POST)
            .jsonBody(String.format("{\n" +
                    "  \"svm_name\": \"%s\",\n" +
                    "  \"share_type\": \"%s\"\n" +
                    "}",
                    jsonString(shareServerId), jsonString(shareType)))
            .build()
            .request();
    }

    /**
     * quoteAsString escapes quotes, backslashes and control characters without adding surrounding
     * quotes, which the format string supplies; a"b becomes a\"b. String.valueOf turns null into
     * the text null.
     */
    private static String jsonString(String value) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value)));
    }

}
