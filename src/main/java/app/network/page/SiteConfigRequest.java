/*
 * Takes the "response" node of the site_config reply and copies each of its three parts that is
 * present and not null into SiteConfig, both in memory and in storage. A part that is absent
 * leaves SiteConfig's current value as it is.
 */
package app.network.page;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import app.menu.MenuItem2;
import app.menu.MenuParser;
import app.site.SiteConfig;
import app.site.ThemeConfig;

/**
 * Fetches the site config (tordelor/site_config.json): the theme, whether the site home has a
 * navigation bar, and the navigation group links.
 */
public class SiteConfigRequest extends ServerRequest {

    public SiteConfigRequest() {
        super("tordelor", "site_config");
    }

    public static Map<String, MenuItem2> parseNavigationGroupLinks(JsonNode node) {
        return MenuParser.parseGroupLinks(node);
    }

    @Override
    public boolean parseContent(JsonNode content) {
        JsonNode themeNode = content.get("theme");
        if (themeNode != null && !themeNode.isNull()) {
            ThemeConfig theme = new ThemeConfig();
            theme.loadFromJson(themeNode);
            // The theme must be in SiteConfig before finishLoading runs, because the listeners it
            // notifies read SiteConfig.getTheme().
            SiteConfig.setTheme(theme);
            SiteConfig.saveTheme(themeNode);
            theme.finishLoading();
        }
        JsonNode groupLinksNode = content.get("navigationGroupLinks");
        if (groupLinksNode != null && !groupLinksNode.isNull()) {
            SiteConfig.navigationGroupLinks = parseNavigationGroupLinks(groupLinksNode);
            SiteConfig.saveNavigationGroupLinks(groupLinksNode);
        }
        JsonNode hasNavNode = content.get("siteHomeHasNavigationBar");
        if (hasNavNode != null && !hasNavNode.isNull()) {
            // asText passes the value on as text, so a JSON true arrives as "true".
            SiteConfig.setSiteHomeHasNavigation(hasNavNode.asText());
        }
        // Always true, even when none of the three keys is present.
        return true;
    }
}
