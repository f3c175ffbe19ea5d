/*
 * Catch-all proxy that sends any request not claimed by a more specific mapping to an OpenStack
 * service. EndPoints turns the incoming path into the target URL, throwing when the service is
 * unknown or the path is blocked. CustomizingProcessor is called once before the upstream exchange
 * and once after it, with both the request and the response. The response from that exchange is
 * then returned to the caller.
 */
package com.kt.cloud.openstackapigw.controller;

import com.kt.cloud.openstackapigw.endpoints.EndPoints;
import com.kt.cloud.openstackapigw.info.Information;
import com.kt.cloud.openstackapigw.service.CustomizingProcessor;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
public class OpenstackApiController {

    private static final Logger log = LoggerFactory.getLogger(OpenstackApiController.class);
    private final RestTemplate restTemplate;
    private final EndPoints endPoints;
    private final CustomizingProcessor customizingProcessor;

    @RequestMapping("/**")
    ResponseEntity<?> handleExchange(RequestEntity<String> requestEntity,
                                     HttpServletRequest request) throws Exception {

        log.trace("REQ[{}]", requestEntity);

        Information.info(request);
        // Resolving the URL first means a rejected or unknown path never reaches the pre-processor
        // or the upstream call.
        String uri = endPoints.uriCheckAndReassemble(requestEntity);

        customizingProcessor.preProcessor(requestEntity);

        // The incoming method, headers and body are forwarded to the URL built from the configured
        // service host.
        ResponseEntity<String> responseEntity = restTemplate
                .exchange(new URI(uri)
                                , requestEntity.getMethod()
                                , new HttpEntity(requestEntity.getBody(), requestEntity.getHeaders())
                                , String.class);

        // Runs only when exchange returns normally; if the exchange throws, post-processing is
        // skipped.
        customizingProcessor.postProcessor(requestEntity, responseEntity);

        return responseEntity;
    }

    public OpenstackApiController(final RestTemplate restTemplate
                                    , final EndPoints endPoints
                                    , final CustomizingProcessor customizingProcessor) {
        this.restTemplate = restTemplate;
        this.endPoints = endPoints;
        this.customizingProcessor = customizingProcessor;
    }

}
