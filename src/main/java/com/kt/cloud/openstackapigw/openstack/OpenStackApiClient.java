/*
 * Sends one JSON HTTP request per instance. The builder collects the uri, the method, an optional
 * token and an optional body, and request() sends them through a RestTemplate shared by all
 * instances. The response body comes back as a String inside a ResponseEntity.
 */
package com.kt.cloud.openstackapigw.openstack;

import java.net.URI;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * OpenStack API 요청 client: 4xx 응답은 HttpClientErrorException 으로 던져집니다.
 */
public class OpenStackApiClient {

    /**
     * Created once when the class loads and shared by every instance and thread; RestTemplate
     * keeps no per-request state, so the sharing needs no locking.
     */
    private static final RestTemplate REST_TEMPLATE = restTemplate();

    private final String uri;
    private final HttpMethod httpMethod;
    private final String token;
    private final String jsonBody;

    /**
     * Package-private, so callers outside this package go through builder().
     */
    OpenStackApiClient(final String uri, final HttpMethod httpMethod, final String token, final String jsonBody) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.token = token;
        this.jsonBody = jsonBody;
    }

    /**
     * 요청 body 를 스트리밍하지 않는 RestTemplate: 스트리밍 중에는 401 응답의 body 와 상태를 받지 못합니다.
     */
    public static RestTemplate restTemplate() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setOutputStreaming(false);
        return new RestTemplate(requestFactory);
    }

    public static OpenStackApiClientBuilder builder() {
        return new OpenStackApiClientBuilder();
    }

    /**
     * Content-Type is always JSON, even without a body. With the default error handler, 5xx
     * answers throw HttpServerErrorException and connection failures throw
     * ResourceAccessException. URI.create needs an absolute, already-encoded string: a raw space
     * throws IllegalArgumentException, and a null uri throws NullPointerException.
     */
    public ResponseEntity<String> request() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (Objects.nonNull(this.token)) {
            headers.set("X-Auth-Token", this.token);
        }
        return REST_TEMPLATE.exchange(URI.create(this.uri), this.httpMethod, new HttpEntity<>(this.jsonBody, headers), String.class);
    }

    public static class OpenStackApiClientBuilder {
        private String uri;
        private HttpMethod httpMethod;
        private String token;
        private String jsonBody;

        OpenStackApiClientBuilder() {
        }

        public OpenStackApiClientBuilder uri(final String uri) {
            this.uri = uri;
            return this;
        }

        public OpenStackApiClientBuilder httpMethod(final HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public OpenStackApiClientBuilder token(final String token) {
            this.token = token;
            return this;
        }

        public OpenStackApiClientBuilder jsonBody(final String jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        /**
         * Nothing is validated here, so a missing uri or method shows up only when request() runs.
         */
        public OpenStackApiClient build() {
            return new OpenStackApiClient(this.uri, this.httpMethod, this.token, this.jsonBody);
        }
    }
}
