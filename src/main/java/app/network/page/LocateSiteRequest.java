/*
 * Sends tordelor/locatesite and turns the prompt fields in its reply into a server message dialog.
 * parseContent copies every non-null prompt field as text into promptStrings and reports failure
 * when the reply has no prompt. handleLocateResponse parses the body with locationRequired and, on
 * success and with a current activity, posts a ServerMessageDialog on that activity's UI thread
 * unless the same prompt is already showing.
 */
package app.network.page;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.dialogs.Dialogs;
import app.dialogs.ServerMessageDialog;
import welbemex.tordelor.application.TordelorApplication;

public class LocateSiteRequest extends ServerRequest {

    public boolean locationRequired = true;
    public static volatile boolean alreadyRunning = false;
    /**
     * Filled by parseContent and later passed as the dialog's parameters.
     */
    public volatile HashMap<String, String> promptStrings = new HashMap<>();
    public LocateSiteRequest() { super("tordelor", "locatesite"); }

    public LocateSiteRequest(boolean locationRequired) {
        super("tordelor", "locatesite");
        this.locationRequired = locationRequired;
    }

    @Override
    public boolean parseContent(JsonNode content) {
        JsonNode promptNode = content.get("prompt");
        if(promptNode != null && !promptNode.isNull()) {
            Iterator<Map.Entry<String, JsonNode>> fieldsIterator = promptNode.fields();
            Map.Entry<String, JsonNode> entry = null;
            while (fieldsIterator.hasNext()) {
                entry = fieldsIterator.next();
                if(entry == null || entry.getKey() == null || entry.getValue() == null || entry.getValue().isNull()) continue;
                promptStrings.put(entry.getKey(), entry.getValue().asText());
            }
            JsonNode summaryNode = content.get("summary");
            if(summaryNode != null) {
                summaryNode.isNull();
            }
            return true;
        }
        return false;
    }

    public void handleLocateResponse(Response response) throws IOException {
        // A fresh parser per call, so parser.success reflects only this response.
        parser = new SessionParser();
        if(PageInterceptor.isGatewayTimeout(response)) {
            return;
        }
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String body = responseBody.string();
                parser.parse(body, this, locationRequired);
                boolean success = parser.success;
                // Nothing is shown without a current activity or after a failed parse.
                if (TordelorApplication.instance.currentActivity == null || !success) return;
                if (!alreadyRunning && !promptStrings.isEmpty()) {
                    HashMap<String, String> prompts = this.promptStrings;
                    // The check and the assignment of dialogParams happen under one lock, for
                    // threads that also lock Dialogs.class.
                    synchronized (Dialogs.class) {
                        // Only show the prompt when none is showing or it differs from the current one
                        if (!Dialogs.showingMessageDialog || !prompts.equals(Dialogs.dialogParams)) {
                            Dialogs.dialogParams = prompts;
                            TordelorApplication.instance.currentActivity.runOnUiThread(new ServerMessageDialog(prompts));
                        }
                    }
                }
            }
        }
        alreadyRunning = false;
        response.close();
    }
}
