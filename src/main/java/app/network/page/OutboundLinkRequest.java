package app.network.page;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Calls tordelor "outbound_link". The base class still processes the reply, and handleResponse
 * always accepts it.
 */
public class OutboundLinkRequest extends ServerRequest {

    public OutboundLinkRequest() {
        super("tordelor", "outbound_link");
    }

    @Override
    public void fetch() {
        super.fetch();
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {

        super.onResponse(call, response);
    }

    @Override
    public boolean handleResponse(JsonNode node) {
        return true;
    }
}
