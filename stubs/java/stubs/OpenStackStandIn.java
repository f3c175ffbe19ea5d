/*
 * Stand-in for the hosts the gateway calls: OpenStack Keystone (identity), OpenStack Manila (shares) and the
 * NetApp gateway (CIFS servers). The real ones command other machines, so this plain stand-in serves only the
 * calls the gateway makes, keeping users, projects, role assignments, tokens, shares, share servers and CIFS
 * servers in memory. Shares move through their states after a delay, as Manila's do.
 * Manila has one pool of POOL_CAPACITY_GB: a share that does not fit ends in "error", an extend that does not fit in
 * "extending_error". Any share type name is served by it, except "cifs-only", whose shares must be CIFS: an NFS share
 * of that type ends in "error".
 *
 * Ports (arguments, in this order): Keystone 5000, Manila 8786, NetApp gateway 8090.
 * Seeded users (domain "default"), password = name + "-secret":
 *   admin   admin role on the system, the domain "default" and the project "admin"
 *   demo    member role on the projects "demo-a" and "demo-b"
 *   nobody  no project
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs three in-memory HTTP services, each on its own HttpServer whose root context sends every
 * request through serve to the keystone, manila or netapp handler. serve parses the body as JSON
 * and runs the handler and the writing of the reply while holding the lock on this instance. State
 * changes delayed by later run on the single timer thread under the same lock, so a handler never
 * sees a change half done. Role assignments are kept as strings of scope, user id and role id;
 * rolesOn rebuilds role names by testing each role id against them. port(index) reads the servers
 * in start order (0 Keystone, 1 Manila, 2 the CIFS gateway), so start must run before it.
 */
public class OpenStackStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final long STATE_DELAY_MS = 1000;
    private static final int POOL_CAPACITY_GB = 1000;
    private static final Map<String, String> PROTOCOL_OF_TYPE = Map.of("cifs-only", "CIFS");
    private static final Pattern ROLE_ASSIGNMENT = Pattern.compile("^/v3/projects/([^/]+)/users/([^/]+)/roles/([^/]+)$");
    private static final Pattern SHARES = Pattern.compile("^/v2/([^/]+)/shares(?:/([^/]+)(/action)?)?$");
    private static final Pattern SHARE_SERVERS = Pattern.compile("^/v2/([^/]+)/share-servers$");

    /** A reply: status, JSON body (null for none) and extra headers. */
    private static final class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private interface Route {
        Reply handle(String method, String path, String query, JsonNode body, String token);
    }

    private static final class UserRecord {
        final String id, name, password, domainId;

        UserRecord(String id, String name, String password, String domainId) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.domainId = domainId;
        }
    }

    /** A token: its user and its scope ("project:<id>", "domain:<id>", "system", or null when unscoped). */
    private static final class TokenRecord {
        final UserRecord user;
        final String scope;
        final String method;

        TokenRecord(UserRecord user, String scope, String method) {
            this.user = user;
            this.scope = scope;
            this.method = method;
        }
    }

    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, String> projects = new LinkedHashMap<>();          // id -> name
    private final Map<String, String> roles = new LinkedHashMap<>();             // id -> name
    private final Set<String> assignments = new HashSet<>();                     // scope|userId|roleId
    private final Map<String, TokenRecord> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> shares = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> shareServers = new LinkedHashMap<>(); // share network id -> server
    private final Map<String, Map<String, Object>> cifsServers = new LinkedHashMap<>();  // svm name -> cifs server
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final List<HttpServer> servers = new ArrayList<>();

    public OpenStackStandIn() {
        projects.put("admin", "admin");
        projects.put("demo-a", "demo-a");
        projects.put("demo-b", "demo-b");
        roles.put(UUID.randomUUID().toString().replace("-", ""), "admin");
        roles.put(UUID.randomUUID().toString().replace("-", ""), "member");
        for (String name : new String[] {"admin", "demo", "nobody"}) {
            users.put(name, new UserRecord(UUID.randomUUID().toString().replace("-", ""), name, name + "-secret", "default"));
        }
        assign("system", "admin", "admin");
        assign("domain:default", "admin", "admin");
        assign("project:admin", "admin", "admin");
        assign("project:demo-a", "demo", "member");
        assign("project:demo-b", "demo", "member");
    }

    private void assign(String scope, String userName, String roleName) {
        assignments.add(scope + "|" + users.get(userName).id + "|" + roleId(roleName));
    }

    private String roleId(String roleName) {
        return roles.entrySet().stream().filter(e -> e.getValue().equals(roleName)).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** Starts Keystone, Manila and the NetApp gateway on these ports (0: any free port). */
    public OpenStackStandIn start(int keystonePort, int manilaPort, int netappPort) throws IOException {
        listen(keystonePort, this::keystone);
        listen(manilaPort, this::manila);
        listen(netappPort, this::netapp);
        return this;
    }

    public int port(int index) {
        return servers.get(index).getAddress().getPort();
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
        timer.shutdownNow();
    }

    private void listen(int port, Route route) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> serve(exchange, route));
        server.start();
        servers.add(server);
    }

    private void serve(HttpExchange exchange, Route route) throws IOException {
        Reply reply;
        byte[] out;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            JsonNode body = raw.length == 0 ? JSON.createObjectNode() : JSON.readTree(raw);
            synchronized (this) {
                reply = route.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders().getFirst("X-Auth-Token"));
                out = reply.body == null ? null : JSON.writeValueAsBytes(reply.body);
            }
        } catch (IOException | RuntimeException e) {
            reply = error(400, "Bad request: " + e.getMessage());
            out = JSON.writeValueAsBytes(reply.body);
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        if (out == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.status, out.length);
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The decoded value of the parameter in the raw query, or null. */
    private static String param(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static Reply error(int code, String message) {
        return new Reply(code, map("error", map("code", code, "message", message)));
    }

    // ---- Keystone ------------------------------------------------------------------------------------------

    private Reply keystone(String method, String path, String query, JsonNode body, String token) {
        if ("POST".equals(method) && "/v3/auth/tokens".equals(path)) {
            return issueToken(body.path("auth"));
        }
        // Tokens never expire in this stub, though tokenView reports an expires_at one hour after
        // each view; Keystone rejects a token once it has expired.
        TokenRecord caller = tokens.get(String.valueOf(token));
        if (caller == null) {
            return error(401, "The request you have made requires authentication.");
        }
        if ("GET".equals(method) && "/v3/auth/projects".equals(path)) {
            List<Object> list = new ArrayList<>();
            projects.forEach((id, name) -> {
                if (!rolesOn("project:" + id, caller.user).isEmpty()) {
                    list.add(map("id", id, "name", name, "domain_id", "default", "enabled", true, "is_domain", false,
                            "parent_id", "default", "links", map("self", "/v3/projects/" + id)));
                }
            });
            return new Reply(200, map("projects", list, "links", map("self", path, "next", null, "previous", null)));
        }
        if ("GET".equals(method) && "/v3/roles".equals(path)) {
            String name = param(query, "name");
            List<Object> list = new ArrayList<>();
            roles.forEach((id, roleName) -> {
                if (name == null || name.equals(roleName)) {
                    list.add(map("id", id, "name", roleName, "domain_id", null, "links", map("self", "/v3/roles/" + id)));
                }
            });
            return new Reply(200, map("roles", list, "links", map("self", path, "next", null, "previous", null)));
        }
        Matcher matcher = ROLE_ASSIGNMENT.matcher(path);
        if (matcher.matches()) {
            if (caller.scope == null || !rolesOn(caller.scope, caller.user).contains("admin")) {
                return error(403, "You are not authorized to perform the requested action.");
            }
            UserRecord user = users.values().stream().filter(u -> u.id.equals(matcher.group(2))).findFirst().orElse(null);
            if (!projects.containsKey(matcher.group(1)) || user == null || !roles.containsKey(matcher.group(3))) {
                return error(404, "Could not find project, user or role.");
            }
            String assignment = "project:" + matcher.group(1) + "|" + user.id + "|" + matcher.group(3);
            switch (method) {
                case "PUT":
                    assignments.add(assignment);
                    return new Reply(204, null);
                case "HEAD":
                case "DELETE":
                    boolean present = "HEAD".equals(method) ? assignments.contains(assignment) : assignments.remove(assignment);
                    return present ? new Reply(204, null) : error(404, "Could not find role assignment.");
                default:
                    return error(405, "Method not allowed.");
            }
        }
        return error(404, "Not found: " + path);
    }

    private Reply issueToken(JsonNode auth) {
        String method = auth.path("identity").path("methods").path(0).asText();
        UserRecord user = null;
        if ("password".equals(method)) {
            JsonNode given = auth.path("identity").path("password").path("user");
            UserRecord named = users.get(given.path("name").asText());
            if (named != null && named.password.equals(given.path("password").asText())
                    && named.domainId.equals(given.path("domain").path("id").asText(named.domainId))) {
                user = named;
            }
        } else if ("token".equals(method)) {
            TokenRecord from = tokens.get(auth.path("identity").path("token").path("id").asText());
            user = from == null ? null : from.user;
        }
        if (user == null) {
            return error(401, "The request you have made requires authentication.");
        }
        JsonNode scopeNode = auth.path("scope");
        String scope = null;
        if (scopeNode.has("project")) {
            scope = "project:" + scopeNode.path("project").path("id").asText();
        } else if (scopeNode.has("domain")) {
            scope = "domain:" + scopeNode.path("domain").path("id").asText();
        } else if (scopeNode.path("system").path("all").asBoolean()) {
            scope = "system";
        }
        if (scope != null && rolesOn(scope, user).isEmpty()) {
            return error(401, "User has no access to the requested scope " + scope);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        tokens.put(id, new TokenRecord(user, scope, method));
        Reply reply = new Reply(201, map("token", tokenView(tokens.get(id))));
        reply.headers.put("X-Subject-Token", id);
        return reply;
    }

    private Map<String, Object> tokenView(TokenRecord token) {
        Map<String, Object> view = map("methods", List.of(token.method),
                "user", map("id", token.user.id, "name", token.user.name, "domain", map("id", token.user.domainId, "name", "Default")),
                "audit_ids", List.of(UUID.randomUUID().toString()),
                "issued_at", Instant.now().toString(), "expires_at", Instant.now().plusSeconds(3600).toString());
        if (token.scope != null) {
            String scopeId = token.scope.substring(token.scope.indexOf(':') + 1);
            if (token.scope.startsWith("project:")) {
                view.put("project", map("id", scopeId, "name", projects.get(scopeId), "domain", map("id", "default", "name", "Default")));
            } else if (token.scope.startsWith("domain:")) {
                view.put("domain", map("id", scopeId, "name", "Default"));
            } else {
                view.put("system", map("all", true));
            }
            List<Object> roleList = new ArrayList<>();
            rolesOn(token.scope, token.user).forEach(name -> roleList.add(map("id", roleId(name), "name", name)));
            view.put("roles", roleList);
            // The catalog is always empty here, while Keystone lists the service endpoints in each
            // scoped token.
            view.put("catalog", List.of());
        }
        return view;
    }

    private Set<String> rolesOn(String scope, UserRecord user) {
        Set<String> names = new HashSet<>();
        roles.forEach((id, name) -> {
            if (assignments.contains(scope + "|" + user.id + "|" + id)) {
                names.add(name);
            }
        });
        return names;
    }

    // ---- Manila --------------------------------------------------------------------------------------------

    private Reply manila(String method, String path, String query, JsonNode body, String token) {
        // Any token this stub has issued is accepted for every project path, whether it is
        // unscoped, domain-scoped or scoped to another project; Manila by default serves a
        // project's shares only to a token scoped to that project or to an admin.
        if (!tokens.containsKey(String.valueOf(token))) {
            return error(401, "The request you have made requires authentication.");
        }
        if ("GET".equals(method) && SHARE_SERVERS.matcher(path).matches()) {
            // Every share server of every project goes to any caller here, and any query is
            // ignored; Manila keeps this call to admins by default.
            return new Reply(200, map("share_servers", new ArrayList<>(shareServers.values())));
        }
        Matcher matcher = SHARES.matcher(path);
        if (!matcher.matches()) {
            return error(404, "Not found: " + path);
        }
        String projectId = matcher.group(1);
        if (matcher.group(2) == null) {
            // GET on the share collection gets 405 in this stub, while Manila answers it with the
            // project's shares.
            return "POST".equals(method) ? createShare(projectId, body.path("share")) : error(405, "Method not allowed.");
        }
        Map<String, Object> share = shares.get(matcher.group(2));
        if (share == null || !projectId.equals(share.get("project_id"))) {
            return new Reply(404, map("itemNotFound", map("code", 404, "message", "Share " + matcher.group(2) + " could not be found.")));
        }
        if (matcher.group(3) != null && "POST".equals(method)) {
            return extendShare(share, body.path("os-extend"));
        }
        switch (method) {
            case "GET":
                return new Reply(200, map("share", share));
            case "DELETE":
                share.put("status", "deleting");
                later(() -> shares.remove(share.get("id")));
                return new Reply(202, null);
            default:
                return error(405, "Method not allowed.");
        }
    }

    private Reply createShare(String projectId, JsonNode given) {
        String proto = given.path("share_proto").asText();
        if (!"NFS".equals(proto) && !"CIFS".equals(proto) || given.path("size").asInt() < 1) {
            return error(400, "share_proto NFS or CIFS and a size of at least 1 are required.");
        }
        String id = UUID.randomUUID().toString();
        Map<String, Object> share = map("id", id, "name", given.path("name").textValue(),
                "description", given.path("description").textValue(), "size", given.path("size").asInt(),
                "status", "creating", "share_proto", proto, "share_type", given.path("share_type").textValue(),
                "share_network_id", given.path("share_network_id").textValue(), "project_id", projectId,
                "share_server_id", null, "export_location", null, "export_locations", List.of(),
                "is_public", given.path("is_public").asBoolean(), "created_at", Instant.now().toString(),
                "links", List.of(map("href", "/v2/" + projectId + "/shares/" + id, "rel", "self")));
        boolean placeable = given.path("size").asInt() <= freeCapacity()
                && proto.equals(PROTOCOL_OF_TYPE.getOrDefault(given.path("share_type").textValue(), proto));
        shares.put(id, share);
        later(() -> {
            if (!placeable) {
                share.put("status", "error");
                return;
            }
            String network = (String) share.get("share_network_id");
            if (network != null) {
                Map<String, Object> server = shareServers.computeIfAbsent(network, n -> map("id", UUID.randomUUID().toString(),
                        "share_network_id", n, "project_id", projectId, "status", "active", "host", "standin@netapp#aggr1"));
                share.put("share_server_id", server.get("id"));
            }
            String name = "share_" + id.replace('-', '_');
            String location = "CIFS".equals(proto) ? "\\\\localhost\\" + name : "localhost:/" + name;
            share.put("export_location", location);
            share.put("export_locations", List.of(location));
            share.put("status", "available");
        });
        return new Reply(200, map("share", share));
    }

    private Reply extendShare(Map<String, Object> share, JsonNode extend) {
        int newSize = extend.path("new_size").asInt();
        if (extend.isMissingNode() || !"available".equals(share.get("status")) || newSize <= (int) share.get("size")) {
            return error(400, "os-extend needs an available share and a new_size above its size.");
        }
        boolean fits = newSize - (int) share.get("size") <= freeCapacity();
        share.put("status", "extending");
        later(() -> {
            if (fits) {
                share.put("size", newSize);
            }
            share.put("status", fits ? "available" : "extending_error");
        });
        return new Reply(202, null);
    }

    private int freeCapacity() {
        return POOL_CAPACITY_GB - shares.values().stream()
                .filter(share -> !String.valueOf(share.get("status")).contains("error")).mapToInt(share -> (int) share.get("size")).sum();
    }

    private void later(Runnable change) {
        timer.schedule(() -> {
            synchronized (this) {
                change.run();
            }
        }, STATE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    // ---- NetApp gateway ------------------------------------------------------------------------------------

    private Reply netapp(String method, String path, String query, JsonNode body, String token) {
        if (!"/ncs/cifs".equals(path)) {
            return error(404, "Not found: " + path);
        }
        if ("GET".equals(method)) {
            String svm = param(query, "svm_name");
            List<Object> list = new ArrayList<>();
            cifsServers.forEach((name, cifs) -> {
                if (svm == null || svm.equals(name)) {
                    list.add(cifs);
                }
            });
            return new Reply(200, map("cifs_servers", list));
        }
        if (!"POST".equals(method)) {
            return error(405, "Method not allowed.");
        }
        String svm = body.path("svm_name").asText();
        if (shareServers.values().stream().noneMatch(server -> svm.equals(server.get("id")))) {
            return error(404, "No SVM named " + svm);
        }
        Map<String, Object> cifs = map("svm_name", svm, "share_type", body.path("share_type").textValue(),
                "created_at", Instant.now().toString());
        cifsServers.putIfAbsent(svm, cifs);
        return new Reply(201, cifsServers.get(svm));
    }

    public static void main(String[] args) throws IOException {
        int[] ports = {5000, 8786, 8090};
        for (int i = 0; i < args.length && i < ports.length; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        new OpenStackStandIn().start(ports[0], ports[1], ports[2]);
        System.out.printf("OpenStack stand-in: Keystone on %d, Manila on %d, NetApp gateway on %d%n", ports[0], ports[1], ports[2]);
    }
}
