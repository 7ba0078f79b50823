/*
 * fetch starts a request only while navigationLoading is false and then sets it; onResponse and
 * onFailure call through to ServerRequest and clear it again, so the next fetch can run.
 * parseContent stores the group links both in memory and through
 * SiteConfig.saveNavigationGroupLinks, passes the home navigation-bar flag as text, and keeps only
 * menus whose id is "user" or "navigation". It returns true even when every key is missing.
 */
package app.network.page;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.menu.MenuFactory;
import app.menu.MenuItem2;
import app.menu.MenuModel;
import app.menu.MenuParser;
import app.site.ReportingClient;
import app.site.SiteConfig;

/**
 * Fetches tordelor/navigation with the tracker's params. It stores group links, the home
 * navigation-bar flag, and the "user" and "navigation" menus.
 */
public class NavigationRequest extends ServerRequest implements Callback, SessionParser.SessionListener {

    /**
     * This is shared across instances so only one navigation fetch runs at a time. Both the onResponse and
     * onFailure callbacks clear it.
     */
    public static volatile boolean navigationLoading;

    public NavigationRequest() {
        super("tordelor", "navigation");
        // The tracker's params are set at construction; HelloTask may later call setParams again
        // with its extraParams.
        HashMap<String, List<String>> reportingParams = ReportingClient.getTracker().getParams();
        params.setParams(reportingParams);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);
        navigationLoading = false;
    }

    @Override
    public boolean parseContent(JsonNode content) {
        JsonFactory jsonFactory = new JsonFactory();
        jsonFactory.setCodec(new ObjectMapper(jsonFactory));
        Map<String, MenuItem2> groupLinks = null;
        JsonNode groupLinksNode = content.get("navigationGroupLinks");
        if(groupLinksNode != null && !groupLinksNode.isNull()) {
            groupLinks = MenuParser.parseGroupLinks(groupLinksNode);
            SiteConfig.navigationGroupLinks = groupLinks;
            SiteConfig.saveNavigationGroupLinks(groupLinksNode);
        }
        JsonNode hasNavNode = content.get("siteHomeHasNavigationBar");
        if(hasNavNode != null && !hasNavNode.isNull()) {
            SiteConfig.setSiteHomeHasNavigation(hasNavNode.asText());
        }
        JsonNode menusNode = content.get("menus");
        if(menusNode != null && !menusNode.isNull()) {
            Iterator<JsonNode> menusIterator = menusNode.elements();
            while (menusIterator.hasNext()) {
                JsonNode menuNode = menusIterator.next();
                if (menuNode == null || menuNode.isNull()) continue;
                // Menus without an id are skipped, and any id other than the two below is ignored.
                if(menuNode.has("id")) {
                    String menuId = menuNode.get("id").asText();
                    boolean userMenu = menuId.equals("user");
                    if(userMenu) {
                        MenuModel menu = MenuFactory.fromJson(menuNode);
                        SiteConfig.setUserMenu(menu);
                        continue;
                    }
                    boolean navigationMenu = menuId.equals("navigation");
                    if(navigationMenu) {
                        MenuModel menu = MenuFactory.fromJson(menuNode);
                        SiteConfig.setNavigationMenu(menu);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        navigationLoading = false;
    }

    @Override
    public void fetch() {
        // The check and the set are separate steps, and the flag is set only after super.fetch
        // returns.
        if(!navigationLoading) {
            super.fetch();
            navigationLoading = true;
        }
    }
}
