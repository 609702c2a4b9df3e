/*
 * Stand-in for the Box web API (api.box.com), which can't be had here. It serves, over HTTPS on
 * 127.0.0.1:443, the calls that box-java-sdk 4.16.4 makes for the connector's commands: the JWT
 * token grant, the current user, enterprise users, groups and folder collaborations, all kept in
 * memory. The SDK reaches it through -Djdk.net.hosts.file=stubs/box/hosts and trusts its
 * self-signed certificate through -Djavax.net.ssl.trustStore=stubs/box/api.box.com.p12.
 */
package box;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BoxApiStub {

    private static final String DIR = "stubs/box/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final ObjectMapper JSON = new ObjectMapper();

    public final Map<String, ObjectNode> users = new LinkedHashMap<>();
    public final Map<String, ObjectNode> groups = new LinkedHashMap<>();
    public final Map<String, ObjectNode> collaborations = new LinkedHashMap<>();

    private final Set<String> tokens = new HashSet<>();
    private final String clientId;
    private final String clientSecret;
    private final String serviceUserId;
    private long lastId = 10000;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Box API stub serving https://api.box.com on 127.0.0.1:443");
    }

    public static BoxApiStub start() throws Exception {
        BoxApiStub stub = new BoxApiStub(JSON.readTree(new File(DIR + "box-config.json")).get("boxAppSettings"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "api.box.com.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    private BoxApiStub(JsonNode settings) {
        clientId = settings.get("clientID").asText();
        clientSecret = settings.get("clientSecret").asText();
        ObjectNode serviceUser = JSON.createObjectNode().put("name", "Service account")
                .put("login", "AutomationUser_" + clientId + "@boxdevedition.com").put("role", "admin");
        serviceUserId = create(users, "user", serviceUser).get("id").asText();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> path = Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/"));
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.equals(List.of("oauth2", "token")) && method.equals("POST")) {
                Map<String, String> grant = form(new String(body, StandardCharsets.UTF_8));
                // Only the assertion's presence is checked; Box verifies the signed JWT, so a
                // wrong key or wrong claims pass here but fail against Box.
                if (!clientId.equals(grant.get("client_id")) || !clientSecret.equals(grant.get("client_secret"))
                        || grant.get("assertion") == null) {
                    throw new Failure(400, "invalid_client", "The client credentials are invalid");
                }
                String token = UUID.randomUUID().toString();
                // Tokens stay valid for the stub's lifetime whatever expires_in says, while Box
                // rejects an access token once it expires, so expiry is never reached here.
                tokens.add(token);
                reply(exchange, 200, JSON.createObjectNode().put("access_token", token).put("expires_in", 3600)
                        .put("token_type", "bearer"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                throw new Failure(401, "unauthorized", "Unauthorized");
            }
            if (path.size() < 2 || !path.get(0).equals("2.0")) {
                throw new Failure(404, "not_found", "Not Found");
            }
            String resource = path.get(1);
            String id = path.size() > 2 ? path.get(2) : null;
            JsonNode in = body.length > 0 ? JSON.readTree(body) : JSON.createObjectNode();
            ObjectNode out = route(method, resource, id, path.size() > 3 ? path.get(3) : null, query, in);
            if (out == null) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                reply(exchange, method.equals("POST") ? 201 : 200, out);
            }
        } catch (Failure failure) {
            reply(exchange, failure.status, JSON.createObjectNode().put("type", "error").put("status", failure.status)
                    .put("code", failure.code).put("message", failure.getMessage())
                    .put("request_id", UUID.randomUUID().toString()));
        }
    }

    private ObjectNode route(String method, String resource, String id, String sub, Map<String, String> query,
                             JsonNode in) {
        switch (method + " " + resource + (id == null ? "" : "/id") + (sub == null ? "" : "/" + sub)) {
            case "GET users":
                String term = query.getOrDefault("filter_term", "").toLowerCase();
                return page(users.values().stream().filter(u -> u.get("login").asText().toLowerCase().startsWith(term)
                        || u.get("name").asText().toLowerCase().startsWith(term)).collect(Collectors.toList()), query);
            case "POST users":
                if (users.values().stream().anyMatch(u -> u.get("login").equals(in.get("login")))) {
                    throw new Failure(409, "user_login_already_used", "User with the specified login already exists");
                }
                return create(users, "user", (ObjectNode) in);
            case "GET users/id":
                return find(users, "me".equals(id) ? serviceUserId : id);
            case "PUT users/id":
                return find(users, id).setAll((ObjectNode) in);
            case "DELETE users/id":
                collaborations.values().removeIf(c -> id.equals(c.get("accessible_by").get("id").asText()));
                return remove(users, id);
            case "GET groups":
                // filter_term is ignored, so every group is listed, while Box limits its group
                // list to names starting with the term.
                return page(List.copyOf(groups.values()), query);
            case "POST groups":
                return create(groups, "group", (ObjectNode) in);
            case "PUT groups/id":
                return find(groups, id).setAll((ObjectNode) in);
            case "DELETE groups/id":
                return remove(groups, id);
            case "POST collaborations":
                JsonNode who = in.get("accessible_by");
                ObjectNode collaborator = find("group".equals(who.get("type").asText()) ? groups : users,
                        who.get("id").asText());
                ObjectNode collaboration = JSON.createObjectNode().put("role", in.get("role").asText())
                        .put("status", "accepted").put("can_view_path", in.path("can_view_path").asBoolean());
                collaboration.set("accessible_by", collaborator.deepCopy());
                collaboration.set("item", in.get("item"));
                return create(collaborations, "collaboration", collaboration);
            case "GET folders/id/collaborations":
                List<ObjectNode> onFolder = collaborations.values().stream()
                        .filter(c -> id.equals(c.get("item").get("id").asText())).collect(Collectors.toList());
                ObjectNode list = JSON.createObjectNode().put("total_count", onFolder.size());
                list.putArray("entries").addAll(onFolder);
                return list;
            case "DELETE collaborations/id":
                return remove(collaborations, id);
            default:
                throw new Failure(404, "not_found", "Not Found");
        }
    }

    private ObjectNode create(Map<String, ObjectNode> store, String type, ObjectNode fields) {
        ObjectNode entity = JSON.createObjectNode().put("type", type).put("id", String.valueOf(++lastId));
        entity.setAll(fields);
        if (type.equals("user") && !entity.has("status")) {
            entity.put("status", "active");
        }
        store.put(entity.get("id").asText(), entity);
        return entity;
    }

    /** Answers 404 for an unknown id, and null, for 204 No Content, once removed. */
    private ObjectNode remove(Map<String, ObjectNode> store, String id) {
        find(store, id);
        store.remove(id);
        return null;
    }

    private ObjectNode find(Map<String, ObjectNode> store, String id) {
        ObjectNode entity = store.get(id);
        if (entity == null) {
            throw new Failure(404, "not_found", "Not Found");
        }
        return entity;
    }

    /** Offset paging as the SDK asks for it; with fields, an entry holds only its type, id and those fields. */
    private ObjectNode page(List<ObjectNode> all, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        ObjectNode page = JSON.createObjectNode().put("total_count", all.size()).put("offset", offset).put("limit", limit);
        ArrayNode entries = page.putArray("entries");
        for (ObjectNode entity : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
            entries.add(query.containsKey("fields")
                    ? entity.deepCopy().retain(("type,id," + query.get("fields")).split(",")) : entity);
        }
        return page;
    }

    private static void reply(HttpExchange exchange, int status, ObjectNode json) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static class Failure extends RuntimeException {
        private final int status;
        private final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
