/*
 * Asks the server for menus. The type "user" or "navigation" adds a matching menu parameter, and
 * any other type sends none. For each menu present in the JSON given to handleResponse, it builds
 * a MenuModel, saves the raw JSON wrapped in an object keyed by the current menu id as a
 * SiteConfig string, and sets the model on SiteConfig.
 */
package app.network.page;

import app.site.SiteConfig;
import app.menu.MenuFactory;
import app.menu.MenuModel;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;

import okhttp3.Callback;

/**
 * Fetches the tordelor "menus" endpoint and stores the user and navigation menus found in the reply.
 */
public class MenusRequest extends ServerRequest implements
        Callback, SessionParser.SessionListener {

    public MenusRequest(String type) {
        super("tordelor", "menus");
        
        if (type.equals("user")) {
            addParam("menu", Collections.singletonList("user"));
            
        } else if (type.equals("navigation")) {
            addParam("menu", Collections.singletonList("navigation"));
        }
    }

    @Override
    public boolean handleResponse(JsonNode node) {

        // The mapper is used here only to create empty object nodes.
        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);
        factory.setCodec(mapper);

        JsonNode userMenu = node.get("user");
        if (userMenu != null && !userMenu.isNull()) {
            // UserMenu update
            MenuModel menu = MenuFactory.fromJson(userMenu);
            ObjectNode userMenusNode = mapper.createObjectNode();
            // When the id is not yet known, getUserMenu runs first, before the id is read as the
            // key below.
            if(SiteConfig.userMenuId == null)
            {
                SiteConfig.getUserMenu();
            }
            userMenusNode.set(SiteConfig.userMenuId, userMenu);

            // The saved text has the form {"<userMenuId>": <menu JSON>}, holding only the newest
            // user menu.
            SiteConfig.saveString("UserMenu", userMenusNode.toString());
            SiteConfig.setUserMenu(menu);
        }

        JsonNode navigationMenu = node.get("navigation");
        if (navigationMenu != null && !navigationMenu.isNull()) {
            // NavigationMenu update
            MenuModel menu = MenuFactory.fromJson(navigationMenu);
            ObjectNode navigationMenusNode = mapper.createObjectNode();
            if(SiteConfig.navigationMenuId == null)
            {
                // Same as the user menu: this runs before the id is used as the key.
                SiteConfig.getNavigationMenu();
            }
            navigationMenusNode.set(SiteConfig.navigationMenuId, navigationMenu);

            SiteConfig.saveString("NavigationMenu", navigationMenusNode.toString());
            SiteConfig.setNavigationMenu(menu);
        }
        // Returns true whether or not either menu was in the reply.
        return true;
    }
}
