/*
 * Drives share operations through the gateway as demo on project demo-a and checks what follows
 * each one. It covers share-server and CIFS-server setup for CIFS shares, the Kafka events for
 * placed, extended and removed shares, and specific log lines. Log checks read the test's captured
 * output. Event checks use awaitEvent, keyed by the name shareName(id) builds. Events and some log
 * lines are awaited with timeouts instead of being checked right after the reply.
 */
package com.kt.cloud.openstackapigw;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.system.CapturedOutput;

class ShareJobsTest extends GatewayTestSupport {

    private String token;

    /**
     * The token is issued again before each test, through the gateway, for demo on demo-a.
     */
    @BeforeEach
    void login() throws Exception {
        token = token("demo", "demo-a");
    }

    /**
     * Posts a create of a size 2 share named s on the given network and returns the response
     * unchecked, so callers can assert failures.
     */
    private HttpResponse<String> requestShare(String proto, String type, String network) throws Exception {
        return send("POST", "/share/v2/demo-a/shares", token, String.format(
                "{\"share\": {\"name\": \"s\", \"share_proto\": \"%s\", \"size\": 2, \"share_type\": \"%s\", \"share_network_id\": \"%s\"}}",
                proto, type, network));
    }

    /**
     * Uses share type gold, requires status 200 and returns the new id from share.id.
     */
    private String createShare(String proto, String network) throws Exception {
        HttpResponse<String> created = requestShare(proto, "gold", network);
        assertThat(created.statusCode()).isEqualTo(200);
        return JSON.readTree(created.body()).path("share").path("id").asText();
    }

    /**
     * Builds the shareName the events are expected to carry: id ab-12 gives share_ab_12.
     */
    private static String shareName(String id) {
        return "share_" + id.replace('-', '_');
    }

    /** The share server of the network, asked of Manila itself (the gateway blocks share-servers). */
    private String shareServerOf(String network) throws Exception {
        // Goes straight to STAND_IN.port(1) because the gateway answers 404 for share-servers.
        // Returns null when no server lists this share_network_id.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + STAND_IN.port(1) + "/v2/admin/share-servers"))
                .header("X-Auth-Token", token).build();
        for (JsonNode server : JSON.readTree(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body()).path("share_servers")) {
            if (network.equals(server.path("share_network_id").asText())) {
                return server.path("id").asText();
            }
        }
        return null;
    }

    /** Waits up to 10 s for the text in the gateway's output. */
    private static void awaitOutput(CapturedOutput output, String text) throws InterruptedException {
        // Checks before each 250 ms sleep, then asserts once more so that a miss fails with the
        // captured output shown.
        for (int i = 0; i < 40 && !output.getOut().contains(text); i++) {
            Thread.sleep(250);
        }
        assertThat(output.getOut()).contains(text);
    }

    private static int count(CapturedOutput output, String text) {
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences: "aXbX" split on X gives a, b and an empty piece, so 2. The
        // text is treated as a regular expression; the texts counted here contain no
        // metacharacters.
        return output.getOut().split(text, -1).length - 1;
    }

    @Test
    void firstCifsShareOnANetworkGetsAShareServerAndACifsServer(CapturedOutput output) throws Exception {
        String network = "net-" + UUID.randomUUID();

        createShare("CIFS", network);

        // The first CIFS share on a fresh network must leave a share server. Used as svm_name, its
        // id must find exactly one CIFS server, of type gold, and "임시 NFS 삭제" must be logged once.
        String shareServer = shareServerOf(network);
        assertThat(shareServer).isNotNull();
        assertThat(JSON.readTree(send("GET", "/ncs/cifs?svm_name=" + shareServer, null, null).body())
                .path("cifs_servers").findValuesAsText("share_type")).containsExactly("gold");
        assertThat(count(output, "임시 NFS 삭제")).isEqualTo(1);

        // A second CIFS share on the same network reuses that setup: "임시 NFS 생성 완료" stays at one
        // while "CIFS Server 생성 요청" reaches two, one per CIFS share.
        createShare("CIFS", network);
        assertThat(count(output, "임시 NFS 생성 완료")).isEqualTo(1);
        assertThat(count(output, "CIFS Server 생성 요청")).isEqualTo(2);

        String nfsNetwork = "net-" + UUID.randomUUID();
        // An NFS share gets no share server and adds no CIFS server request.
        createShare("NFS", nfsNetwork);
        assertThat(shareServerOf(nfsNetwork)).isNull();
        assertThat(count(output, "CIFS Server 생성 요청")).isEqualTo(2);

        // the temporary NFS share of a CIFS-only share type ends in error: the request fails, it does not wait on
        String cifsOnlyNetwork = "net-" + UUID.randomUUID();
        // Besides the 500, no share server may remain and the request count must stay at two.
        assertThat(requestShare("CIFS", "cifs-only", cifsOnlyNetwork).statusCode()).isEqualTo(500);
        assertThat(shareServerOf(cifsOnlyNetwork)).isNull();
        assertThat(count(output, "CIFS Server 생성 요청")).isEqualTo(2);
    }

    @Test
    void createdShareIsAnnouncedOnceAvailable(CapturedOutput output) throws Exception {
        String cifs = shareName(createShare("CIFS", "net-" + UUID.randomUUID()));
        String nfs = shareName(createShare("NFS", "net-" + UUID.randomUUID()));

        JsonNode placed = awaitEvent("VolumePlaced", cifs);
        assertThat(placed.path("shareType").asText()).isEqualTo("gold");
        assertThat(placed.path("size").asInt()).isEqualTo(2);
        assertThat(awaitEvent("CifsAccountPermitted", cifs).path("shareType").asText()).isEqualTo("gold");
        // Waiting for the NFS event first lets its processing finish before the negative check.
        // That check looks for Lombok's toString form of CifsAccountPermitted in the log.
        awaitEvent("VolumePlaced", nfs);
        assertThat(output.getOut()).doesNotContain("CifsAccountPermitted(shareName=" + nfs);
    }

    @Test
    void extendedShareIsAnnouncedWithItsNewSize(CapturedOutput output) throws Exception {
        String id = createShare("NFS", "net-" + UUID.randomUUID());
        // The extend is sent only after VolumePlaced has been seen for this share.
        awaitEvent("VolumePlaced", shareName(id));

        HttpResponse<String> extended = send("POST", "/share/v2/demo-a/shares/" + id + "/action", token, "{\"os-extend\": {\"new_size\": 5}}");

        // An extend to 5 is accepted with 202 and must be followed by QosModified carrying size 5.
        assertThat(extended.statusCode()).isEqualTo(202);
        assertThat(awaitEvent("QosModified", shareName(id)).path("size").asInt()).isEqualTo(5);

        // an extend the pool can't hold ends in extending_error: its tracking stops without an event
        assertThat(send("POST", "/share/v2/demo-a/shares/" + id + "/action", token, "{\"os-extend\": {\"new_size\": 5000}}").statusCode()).isEqualTo(202);
        // Only the log line with this share's id is checked here; no event is awaited.
        awaitOutput(output, "확인(QoS 미적용) - share id: " + id);
    }

    @Test
    void deletedShareIsAnnouncedOnceGone() throws Exception {
        String id = createShare("NFS", "net-" + UUID.randomUUID());
        awaitEvent("VolumePlaced", shareName(id));

        // The delete is accepted with 202. VolumeRemoved must carry type gold, and afterwards a
        // GET on the share must return 404.
        assertThat(send("DELETE", "/share/v2/demo-a/shares/" + id, token, null).statusCode()).isEqualTo(202);

        assertThat(awaitEvent("VolumeRemoved", shareName(id)).path("shareType").asText()).isEqualTo("gold");
        assertThat(send("GET", "/share/v2/demo-a/shares/" + id, token, null).statusCode()).isEqualTo(404);
    }

    @Test
    void listenerLogsEachPublishedEvent(CapturedOutput output) throws Exception {
        String name = shareName(createShare("NFS", "net-" + UUID.randomUUID()));
        awaitEvent("VolumePlaced", name);

        // The [PUB] line must hold the exact JSON payload, with its fields in the order
        // VolumePlaced declares them: shareName, shareType, size.
        awaitOutput(output, "[PUB] {\"shareName\":\"" + name + "\",\"shareType\":\"gold\",\"size\":2}");
    }
}
