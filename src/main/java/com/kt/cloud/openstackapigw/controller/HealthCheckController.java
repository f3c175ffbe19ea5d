/*
 * Provides two GET probes. /health-check records the request through Information.info and answers
 * with an empty body. /health-check/info returns the text form of an Information built from the
 * request.
 */
package com.kt.cloud.openstackapigw.controller;

import com.kt.cloud.openstackapigw.info.Information;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HealthCheckController {

    @GetMapping("/health-check")
    void handleHealthCheck(HttpServletRequest request) {
        Information.info(request);
    }

    @GetMapping(path = "/health-check/info", produces = MediaType.TEXT_PLAIN_VALUE)

    String handleInfo(HttpServletRequest request) {
        return new Information(request).toString();
    }

}
