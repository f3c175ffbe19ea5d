/*
 * End-to-end checks of the running gateway: startup logging and refusal without services, the
 * health-check endpoints, and forwarding to each configured service. They also cover the JSON
 * errors for unknown services, blocked paths, upstream 4xx answers and an unreachable host. Every
 * request goes over real HTTP to the random port through GatewayTestSupport.send, and tokens come
 * from GatewayTestSupport.token.
 */
package com.kt.cloud.openstackapigw;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;

class GatewayJobsTest extends GatewayTestSupport {

    @Autowired
    AppStartupRunner appStartupRunner;

    /**
     * AppStartupRunner is run by hand with null arguments. The log must name each configured
     * service and the share service's block from GatewayTestSupport's properties.
     */
    @Test
    void startLogsEachServiceAndItsBlocks(CapturedOutput output) throws Exception {
        appStartupRunner.run(null);

        assertThat(output).contains("service : Service(name=identity", "service : Service(name=share",
                ">>> block: Block(path=/v2/{project_id}/share-servers/**, methods=ALL");
    }

    /**
     * Builds a second application with the service list property set empty and no web server. Its
     * startup must fail with the configuration message somewhere in the stack trace, causes
     * included.
     */
    @Test
    void startIsRefusedWithoutServices() {
        assertThatThrownBy(() -> new SpringApplicationBuilder(OpenstackGwApplication.class)
                .run("--endpoint.openstack-service=", "--spring.main.web-application-type=none"))
                .hasStackTraceContaining("endpoints 서비스 설정이 없거나 잘못되었습니다.");
    }

    @Test
    void healthCheckAndInfo() throws Exception {
        // The bare health check only has to answer 200.
        assertThat(send("GET", "/health-check", null, null).statusCode()).isEqualTo(200);

        HttpResponse<String> info = send("GET", "/health-check/info?probe=1", null, null);
        assertThat(info.headers().firstValue("Content-Type")).hasValueSatisfying(type -> assertThat(type).startsWith("text/plain"));
        // Lombok's toString prints "hostName=" even when the host lookup failed and left the field
        // null, so that check holds either way. The url part must show the query after "?".
        assertThat(info.body()).contains("method=GET", "url=http://localhost:" + port + "/health-check/info?probe=1", "hostName=");
    }

    @Test
    void requestIsForwardedToTheServiceHostWithMethodHeadersBodyAndQuery() throws Exception {
        String token = token("admin", "admin");

        // Doubled slashes around the service name still reach identity, and the name=admin query
        // is passed on, so the returned list holds only admin.
        HttpResponse<String> roles = send("GET", "//identity//v3/roles?name=admin", token, null);

        assertThat(roles.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(roles.body()).path("roles").findValuesAsText("name")).containsExactly("admin");

        // %26 must stay encoded, so upstream sees one name value, admin&x, which matches no role,
        // instead of name=admin plus a stray parameter. Likewise %20 in the path arrives as a
        // space and is echoed in the itemNotFound message.
        HttpResponse<String> encodedQuery = send("GET", "/identity/v3/roles?name=admin%26x", token, null);
        HttpResponse<String> encodedPath = send("GET", "/share/v2/admin/shares/no%20such", token, null);
        assertThat(encodedQuery.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(encodedQuery.body()).path("roles")).isEmpty();
        assertThat(JSON.readTree(encodedPath.body()).path("itemNotFound").path("message").asText()).contains("no such");
    }

    @Test
    void unknownServiceAndBlockedPathAreRefusedWithJson() throws Exception {
        // nova is no configured service, so it gets 404. share-servers falls under the share
        // service's ** block for all methods, so it gets 404 too. A GET on shares/none is not
        // blocked, so the upstream's own itemNotFound comes back.
        HttpResponse<String> unknown = send("GET", "/nova/v2.1/servers", null, null);
        HttpResponse<String> blocked = send("GET", "/share/v2/admin/share-servers", token("admin", "admin"), null);
        HttpResponse<String> otherMethod = send("GET", "/share/v2/admin/shares/none", token("admin", "admin"), null);

        assertThat(unknown.statusCode()).isEqualTo(404);
        assertThat(JSON.readTree(unknown.body()).path("error").path("message").asText()).contains("/nova/v2.1/servers");
        assertThat(blocked.statusCode()).isEqualTo(404);
        assertThat(JSON.readTree(blocked.body()).path("error").path("message").asText()).contains("is not serviced");
        assertThat(JSON.readTree(otherMethod.body()).has("itemNotFound")).isTrue();
    }

    @Test
    void upstreamClientErrorIsPassedBackAndUnreachableHostAnswers504() throws Exception {
        // The upstream 401 for a wrong password must be relayed with its JSON body. The down
        // service's host on port 1 refuses connections, and the expected answer is 504 with a
        // matching error code.
        HttpResponse<String> refused = send("POST", "/identity/v3/auth/tokens", null,
                "{\"auth\": {\"identity\": {\"methods\": [\"password\"], \"password\": {\"user\": {\"name\": \"demo\", "
                        + "\"domain\": {\"id\": \"default\"}, \"password\": \"wrong\"}}}}}");
        HttpResponse<String> down = send("GET", "/down/v1/anything", null, null);

        assertThat(refused.statusCode()).isEqualTo(401);
        assertThat(JSON.readTree(refused.body()).path("error").path("code").asInt()).isEqualTo(401);
        assertThat(down.statusCode()).isEqualTo(504);
        assertThat(JSON.readTree(down.body()).path("error").path("code").asInt()).isEqualTo(504);
    }

    @Test
    void ncsIsForwardedToTheNetAppGatewayWithItsQuery() throws Exception {
        // /ncs requests go to the kt.netapp.api-endpoint port with the svm_name query kept. An
        // unknown name, even one with encoded spaces, gives an empty cifs_servers array.
        HttpResponse<String> none = send("GET", "/ncs/cifs?svm_name=no-such-svm", null, null);

        assertThat(none.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(none.body()).path("cifs_servers").isArray()).isTrue();
        assertThat(JSON.readTree(none.body()).path("cifs_servers")).isEmpty();

        HttpResponse<String> encoded = send("GET", "/ncs/cifs?svm_name=no%20such%20svm", null, null);
        assertThat(encoded.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(encoded.body()).path("cifs_servers")).isEmpty();
    }
}
