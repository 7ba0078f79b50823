package app.network.page;

import com.fasterxml.jackson.databind.JsonNode;

import app.preferences.AppPreferences;

/**
 * Fetches the site list (tordelor/sites.json) and keeps the reply's payload in the app preferences
 * (AppPreferences.getSitesJson reads it).
 */
public class SiteListLoader extends ServerRequest {

    public SiteListLoader() {
        super("tordelor", "sites");
    }

    @Override
    public boolean handleResponse(JsonNode content) {
        AppPreferences.putString(AppPreferences.SITES_JSON, content.toString());
        return true;
    }
}
