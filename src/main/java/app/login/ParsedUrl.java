package app.login;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import api.sequencer.LoginApiResponse;

/**
 * A login return API reply: its action ("login" or "logout"), the URL to return to, and the
 * texts of the prompt that follows a login.
 */
public class ParsedUrl {
    public final LoginApiResponse response;
    public final String action;
    public final String url;
    public final String title;
    public final String message;
    public final String buttonLabel;

    public ParsedUrl(String json) throws IOException {
        response = LoginApiResponse.Companion.parse(json);
        action = response.getActionType() == LoginApiResponse.ActionType.LOGIN ? "login" : "logout";
        url = response.getReturnUrl();
        JsonNode content = new ObjectMapper().readTree(json).path("response");
        title = content.path("title").asText(null);
        message = content.path("message").asText(null);
        buttonLabel = content.path("buttonLabel").asText(null);
    }
}
