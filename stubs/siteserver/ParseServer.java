/*
 * Stand-in for the Parse server that takes the app's diagnostics (app.diagnostics.ParseEventSink), which can't be had
 * here. The site server serves it under parse/ (the app's ParseServerUrl setting). It takes what the Parse Android SDK
 * sends to save a new object, POST parse/classes/{className} with the object's fields as JSON, from the application
 * id it was given; it keeps each object, per class, with a new objectId and its creation time, and answers as Parse's
 * REST API does for a created object (201, its objectId and createdAt).
 */
package siteserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParseServer implements HttpHandler {
    private static final Pattern CLASS = Pattern.compile("/parse/classes/(\\w+)");
    private static final String ID_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final String applicationId;
    /** class name → its objects, oldest first */
    private final Map<String, List<ObjectNode>> classes = new ConcurrentHashMap<>();

    /** Takes the saves of the application with this id; null takes none. */
    public ParseServer(String applicationId) {
        this.applicationId = applicationId;
    }

    /** The objects saved in the class, oldest first. */
    public List<ObjectNode> objects(String className) {
        return List.copyOf(classes.getOrDefault(className, List.of()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (applicationId == null || !applicationId.equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
                send(exchange, 403, json.createObjectNode().put("error", "unauthorized"));
                return;
            }
            Matcher matcher = CLASS.matcher(exchange.getRequestURI().getRawPath());
            if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
                send(exchange, 404, json.createObjectNode().put("code", 119).put("error", "not served by this stand-in"));
                return;
            }
            JsonNode fields = json.readTree(exchange.getRequestBody());
            String createdAt = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
            ObjectNode object = ((ObjectNode) fields.deepCopy()).put("objectId", newObjectId())
                    .put("createdAt", createdAt).put("updatedAt", createdAt);
            classes.computeIfAbsent(matcher.group(1), c -> Collections.synchronizedList(new ArrayList<>())).add(object);
            send(exchange, 201, json.createObjectNode().put("objectId", object.get("objectId").asText()).put("createdAt", createdAt));
        } catch (RuntimeException e) {
            send(exchange, 500, json.createObjectNode().put("code", 1).put("error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private String newObjectId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
        return id.toString();
    }

    private void send(HttpExchange exchange, int status, ObjectNode body) throws IOException {
        SiteServer.send(exchange, status, "application/json", json.writeValueAsString(body));
    }
}
