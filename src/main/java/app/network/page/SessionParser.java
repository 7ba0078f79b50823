package app.network.page;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.error.AppError;
import app.error.JsonParseError;
import app.error.ServerError;

/**
 * Reads the envelope of an API reply ({"command", "response", "error", and the session hashes at
 * the top level}) and hands the "response" node to the request.
 */
public class SessionParser {

    /** Error code of a reply that needs the device location. */
    public static final int LOCATION_NEEDED = 9;

    public interface SessionListener {
        /** The reply's "response" node; true when it could be used. */
        default boolean parseContent(JsonNode content) {
            return handleResponse(content);
        }

        default boolean handleResponse(JsonNode content) {
            return true;
        }
    }

    public AppError error;
    public boolean success;
    public String command;
    public String stateHash;
    public String deployHash;
    public String navigationMenuId;
    public String userMenuId;
    public String siteConfigApiHash;
    public String unreadMessageCount;

    public boolean parse(String json, SessionListener listener) {
        return parse(json, listener, true);
    }

    /**
     * With locationRequired false, a "location needed" error does not fail the reply.
     */
    public boolean parse(String json, SessionListener listener, boolean locationRequired) {
        success = false;
        error = null;
        try {
            JsonNode root = new ObjectMapper().readTree(json);
            command = text(root, "command");
            stateHash = text(root, "stateHash");
            deployHash = text(root, "deployHash");
            navigationMenuId = text(root, "navigationMenuAPIHash");
            userMenuId = text(root, "userMenuAPIHash");
            siteConfigApiHash = text(root, "siteConfigAPIHash");
            unreadMessageCount = text(root, "unreadMessageCount");
            JsonNode errorNode = root.get("error");
            if (errorNode != null && errorNode.isObject()) {
                error = new ServerError(errorNode.path("code").asInt(0), errorNode.path("title").asText(""),
                        errorNode.path("message").asText(""));
                if (locationRequired || error.code != LOCATION_NEEDED) {
                    return false;
                }
            }
            JsonNode response = root.get("response");
            success = response != null && listener.parseContent(response);
        } catch (Exception e) {
            error = JsonParseError.fromException(e);
        }
        return success;
    }

    private static String text(JsonNode root, String name) {
        JsonNode node = root.get(name);
        return node == null || node.isNull() ? null : node.asText();
    }
}
