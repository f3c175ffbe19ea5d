/*
 * Turns exceptions thrown by request handlers into HTTP responses for all controllers, through
 * Spring's RestControllerAdvice. An upstream client error is relayed with its own body, headers
 * and status. Each other handled exception is written into the SelfResponse JSON template with a
 * fixed status: 504 for resource-access failures, 400 for malformed URIs, and 404 for unknown or
 * blocked paths. Exception messages are JSON-escaped before they go into the template, so quotes
 * or backslashes in them cannot break the JSON.
 */
package com.kt.cloud.openstackapigw.exceptions;

import java.net.URISyntaxException;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

@RestControllerAdvice
public class ExceptionController {
    private static final Logger log = LoggerFactory.getLogger(ExceptionController.class);


    @ExceptionHandler(HttpClientErrorException.class)
    ResponseEntity<?> handleHttpClientErrorException(HttpClientErrorException e) {
        // HttpClientErrorException covers only 4xx replies, and its body passes through as is
        // rather than being wrapped in the error template.
        return new ResponseEntity<String>(e.getResponseBodyAsString(), e.getResponseHeaders(), e.getStatusCode());
    }

    @ExceptionHandler(ResourceAccessException.class)
    ResponseEntity<?> handleResourceAccessException(ResourceAccessException e) {
        // RestTemplate raises ResourceAccessException for I/O failures such as timeouts or refused
        // connections, so the gateway answers 504.
        String jsonBody = String.format(SelfResponse.ERROR_RESPONSE,
                HttpStatus.GATEWAY_TIMEOUT.value(),
                HttpStatus.GATEWAY_TIMEOUT.getReasonPhrase(),
                StringEscapeUtils.escapeJson(e.getMessage())
        );
        return ResponseEntity.status(HttpStatus.GATEWAY_TIMEOUT)
                .contentType(MediaType.APPLICATION_JSON)
                .body(jsonBody);
    }

    @ExceptionHandler({URISyntaxException.class})
    ResponseEntity<?> handleURISyntaxException(URISyntaxException e) {
        // A URI that cannot be parsed is the caller's input, hence 400.
        String jsonBody = String.format(SelfResponse.ERROR_RESPONSE,
                HttpStatus.BAD_REQUEST.value(),
                HttpStatus.BAD_REQUEST.getReasonPhrase(),
                StringEscapeUtils.escapeJson(e.getMessage())
                );
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .contentType(MediaType.APPLICATION_JSON)
                .body(jsonBody);
    }
    @ExceptionHandler({NotFoundPathException.class})
    ResponseEntity<?> handleNotFoundPathException(NotFoundPathException e) {
        // The exception message is used as the requested path. The Korean text says the path is
        // not served and asks the caller to use the exact service name.
        String jsonBody = String.format(SelfResponse.ERROR_RESPONSE,
                HttpStatus.NOT_FOUND.value(),
            HttpStatus.NOT_FOUND.getReasonPhrase(),
            String.format("Path: '%s' 는 서비스가 제공되지 않습니다. 정확한 서비스명을 사용하세요!!", StringEscapeUtils.escapeJson(e.getMessage()))
            );
        return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .contentType(MediaType.APPLICATION_JSON)
                .body(jsonBody);
    }

    @ExceptionHandler({BlockPathException.class})
    ResponseEntity<?> handleBlockPathException(BlockPathException e) {
        // Same 404 shape as above, but with an English message; the escaped path sits inside
        // single quotes.
        String jsonBody = String.format(SelfResponse.ERROR_RESPONSE,
                HttpStatus.NOT_FOUND.value(),
            HttpStatus.NOT_FOUND.getReasonPhrase(),
            String.format("Path: '%s' is not serviced", StringEscapeUtils.escapeJson(e.getMessage()))
            );
        return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .contentType(MediaType.APPLICATION_JSON)
                .body(jsonBody);
    }
}
