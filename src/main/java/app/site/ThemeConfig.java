package app.site;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.utils.AppExtensionsKt;

/**
 * The site's theme for the ModuleActivity screens: toolbar, drawer menu, page and loader colours,
 * text sizes and spacing, read from the "theme" object of the site_config reply (the keys that
 * app.theme and api.sequencer.SiteConfigParser read). A key that is missing keeps the default
 * (the default colours of res/values/colors.xml).
 */
public class ThemeConfig {

    /** Activities that take the theme (through applyTheme), told again each time a theme is loaded. */
    public static final Map<Activity, ThemeListener> themesByActivity =
            Collections.synchronizedMap(new HashMap<Activity, ThemeListener>());

    public int toolbarColor = 0xFF1565C0;
    public int titleColor = 0xFFFFFFFF;
    public int taskColor = toolbarColor;
    public int backgroundColor = 0xFFFFFFFF;
    public int textColor = 0xFF212121;
    public int pressedTextColor = 0xFF1565C0;
    public int subtitleColor = 0xFF616161;
    public int itemBackgroundColor = 0xFFFFFFFF;
    public int sectionTextColor = 0xFF212121;
    public int sectionBackgroundColor = 0xFFFFFFFF;
    public int menuTextColor = 0xFF212121;
    public int menuBackgroundColor = 0xFFFFFFFF;
    /** In sp. */
    public int textSize = 16;
    public int menuTextSize = 16;
    /** The spacing unit of the drawer's section headers, in px. */
    public int spacing = 12;
    /** The drawer header's logo; null when the menu's header image is to be shown instead. */
    public String headerLogo;
    private boolean dark;

    public void loadFromJson(JsonNode node) {
        textSize = node.path("base_font_size").asInt(textSize);
        menuTextSize = textSize;
        spacing = AppExtensionsKt.toDimension(node.get("standard_padding"), spacing, textSize);
        toolbarColor = AppExtensionsKt.toColor(node.get("navbar_background_color"), toolbarColor);
        taskColor = toolbarColor;
        titleColor = AppExtensionsKt.toColor(node.get("navbar_text_color"), titleColor);
        dark = "dark".equalsIgnoreCase(node.path("navbar_icon_style").asText());
        backgroundColor = AppExtensionsKt.toColor(node.get("content_background_color"), backgroundColor);
        textColor = AppExtensionsKt.toColor(node.get("navmenu_link_color"), textColor);
        pressedTextColor = AppExtensionsKt.toColor(node.get("navmenu_link_selected_color"), pressedTextColor);
        subtitleColor = AppExtensionsKt.toColor(node.get("navmenu_secondary_text_color"), subtitleColor);
        itemBackgroundColor = AppExtensionsKt.toColor(node.get("navmenu_list_background_color"), itemBackgroundColor);
        sectionTextColor = AppExtensionsKt.toColor(node.get("navmenu_text_color"), sectionTextColor);
        sectionBackgroundColor = AppExtensionsKt.toColor(node.get("navmenu_background_color"), sectionBackgroundColor);
        menuTextColor = sectionTextColor;
        menuBackgroundColor = sectionBackgroundColor;
        headerLogo = AppExtensionsKt.nullIfBlank(AppExtensionsKt.textField(node, "header_logo"));
    }

    /** Whether the toolbar is light, so that its icons are drawn dark ("navbar_icon_style": "dark"). */
    public boolean isDark() {
        return dark;
    }

    /** Tells every activity that takes the theme that this one is loaded (SiteConfig holds it). */
    public void finishLoading() {
        ArrayList<ThemeListener> listeners;
        synchronized (themesByActivity) {
            listeners = new ArrayList<>(themesByActivity.values());
        }
        for (ThemeListener listener : listeners) {
            applyTheme(listener);
        }
    }

    /**
     * The activity (a ThemeListener) takes the site theme: it is told now, on its UI thread, and
     * each time a theme is loaded, until it is removed from themesByActivity.
     */
    public static void applyTheme(final ThemeListener listener) {
        final Activity activity = (Activity) listener;
        themesByActivity.put(activity, listener);
        activity.runOnUiThread(listener::onSiteThemeUpdated);
    }

    public interface ThemeListener {
        /** Reads the theme from SiteConfig.getTheme() (null before one is loaded). */
        void onSiteThemeUpdated();
    }
}
