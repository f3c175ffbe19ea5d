/*
 * Relays any request under /ncs/ to the NetApp API, whose base URL comes from the
 * kt.netapp.api-endpoint property. The method, headers, body, raw path and raw query are carried
 * over unchanged. The upstream response comes back as a String-bodied entity. No service lookup or
 * block rules apply here, unlike the OpenStack proxy.
 */
package com.kt.cloud.openstackapigw.controller;

import com.kt.cloud.openstackapigw.info.Information;

import java.net.URI;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
public class NetAppApiController {
    private static final Logger log = LoggerFactory.getLogger(NetAppApiController.class);
    @Value("${kt.netapp.api-endpoint}")
    private String netappApiEndpointUrl;

    private final RestTemplate restTemplate;

    @RequestMapping("/ncs/**")
    ResponseEntity<?> handleExchange(RequestEntity<String> requestEntity,
                                     HttpServletRequest request) throws Exception {
        log.trace("REQ[{}]", requestEntity);
        Information.info(request);

        String uri = getUri(requestEntity);
        return restTemplate
                .exchange(new URI(uri)
                          , requestEntity.getMethod()
                          , new HttpEntity(requestEntity.getBody(), requestEntity.getHeaders())
                          , String.class);
    }

    /**
     * Appends the incoming raw path, /ncs prefix included, to the base URL. With base BASE, the
     * request /ncs/vol?x=1 becomes BASE/ncs/vol?x=1. Raw forms are used so that already encoded
     * characters stay encoded when new URI parses the result.
     */
    private String getUri(RequestEntity<String> requestEntity) {
        URI requestUrl = requestEntity.getUrl();
        StringBuilder sb = new StringBuilder();
        sb.append(netappApiEndpointUrl).append(requestUrl.getRawPath());
        // Without a query string, no '?' is appended.
        if (Objects.nonNull(requestUrl.getRawQuery())) {
            sb.append("?").append(requestUrl.getRawQuery());
        }
        return sb.toString();
    }

    public NetAppApiController(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

}
