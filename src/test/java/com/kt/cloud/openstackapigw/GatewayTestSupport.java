/*
 * Shared base for the gateway integration tests. One OpenStackStandIn starts when the class loads,
 * and its three ports are registered as endpoint properties before the Spring context starts. The
 * gateway then runs on a random port next to an embedded Kafka broker, with stdout captured per
 * test. Subclasses use send for raw HTTP, token to log in through the gateway, and awaitEvent to
 * read published events.
 */
package com.kt.cloud.openstackapigw;

import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.OpenStackStandIn;

/**
 * The gateway as it runs, against the OpenStack/NetApp stand-in of stubs/ and an embedded Kafka broker;
 * a third service, "down", points at a port where nothing listens.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "endpoint.openstack-service[0].name=identity",
        "endpoint.openstack-service[0].host=${kt.keystone.api-endpoint}",
        "endpoint.openstack-service[1].name=share",
        "endpoint.openstack-service[1].host=${kt.manila.api-endpoint}",
        "endpoint.openstack-service[1].block-list[0].path=/v2/{project_id}/share-servers/**",
        "endpoint.openstack-service[1].block-list[0].methods=ALL",
        "endpoint.openstack-service[2].name=down",
        "endpoint.openstack-service[2].host=http://localhost:1"})
@EmbeddedKafka(bootstrapServersProperty = "spring.cloud.stream.kafka.binder.brokers")
@ExtendWith(OutputCaptureExtension.class)
abstract class GatewayTestSupport {

    // One ObjectMapper shared by every subclass; it only reads response and event JSON into trees.
    static final ObjectMapper JSON = new ObjectMapper();
    // Started in the static initializer, before Spring evaluates @DynamicPropertySource, so its
    // ports exist when the endpoint properties are read. One instance serves every subclass.
    static final OpenStackStandIn STAND_IN = startStandIn();
    // Shared java.net.http client; ShareJobsTest also uses it directly to reach the upstream
    // without going through the gateway.
    static final HttpClient HTTP = HttpClient.newHttpClient();

    // Set after the context starts to the port the server bound; send builds every URL from it.
    @LocalServerPort
    int port;

    // The broker started by @EmbeddedKafka; awaitEvent passes it to KafkaTestUtils.consumerProps
    // for the consumer properties.
    @Autowired
    EmbeddedKafkaBroker broker;

    // Checked exceptions are wrapped because a static field initializer cannot throw them. A
    // failure surfaces as ExceptionInInitializerError, and then no subclass can run.
    private static OpenStackStandIn startStandIn() {
        try {
            return new OpenStackStandIn().start(0, 0, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The values are suppliers, read when the context resolves them. The
    // ${kt.keystone.api-endpoint} and ${kt.manila.api-endpoint} placeholders in the test
    // properties resolve to STAND_IN.port(0) and port(1), and port(2) backs
    // kt.netapp.api-endpoint.
    @DynamicPropertySource
    static void standInEndpoints(DynamicPropertyRegistry registry) {
        registry.add("kt.keystone.api-endpoint", () -> "http://localhost:" + STAND_IN.port(0));
        registry.add("kt.manila.api-endpoint", () -> "http://localhost:" + STAND_IN.port(1));
        registry.add("kt.netapp.api-endpoint", () -> "http://localhost:" + STAND_IN.port(2));
    }

    HttpResponse<String> send(String method, String path, String token, String jsonBody) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).timeout(Duration.ofSeconds(30))
                .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody))
                .header("Content-Type", "application/json");
        // Anonymous requests carry no X-Auth-Token at all.
        if (token != null) {
            request.header("X-Auth-Token", token);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A project-scoped token of the stand-in's user, asked through the gateway. */
    String token(String user, String project) throws Exception {
        // The password is the user name plus "-secret". For example, token("demo", "demo-a") logs
        // in demo with demo-secret, scoped to project demo-a. When the header is absent, as on a
        // failed login, orElseThrow throws NoSuchElementException.
        return send("POST", "/identity/v3/auth/tokens", null, String.format(
                "{\"auth\": {\"identity\": {\"methods\": [\"password\"], \"password\": {\"user\": {\"name\": \"%s\", "
                        + "\"domain\": {\"id\": \"default\"}, \"password\": \"%s-secret\"}}}, \"scope\": {\"project\": {\"id\": \"%s\"}}}}",
                user, user, project)).headers().firstValue("X-Subject-Token").orElseThrow();
    }

    /** Waits for the event of this type and share name on the gateway's topic and returns its payload. */
    JsonNode awaitEvent(String type, String shareName) throws Exception {
        // Each call uses a random group id, so it gets a fresh consumer group that starts at the
        // earliest offset set by consumerProps. Events published before the call are still seen,
        // and auto-commit is off.
        try (Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(
                KafkaTestUtils.consumerProps(UUID.randomUUID().toString(), "false", broker),
                new StringDeserializer(), new StringDeserializer()).createConsumer()) {
            consumer.subscribe(List.of("openstack-gw-event"));
            // 20 s overall at 500 ms per poll, or about 40 polls before giving up.
            long deadline = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    JsonNode event = JSON.readTree(record.value());
                    // Records without a type header are skipped. The header bytes are decoded with
                    // the platform charset and must equal the simple class name KafkaSender.pub
                    // writes, such as VolumePlaced.
                    if (record.headers().lastHeader("type") != null
                            && type.equals(new String(record.headers().lastHeader("type").value()))
                            && shareName.equals(event.path("shareName").asText())) {
                        return event;
                    }
                }
            }
        }
        // fail always throws; the return statement only satisfies the JsonNode return type.
        return fail("no " + type + " event for " + shareName);
    }
}
