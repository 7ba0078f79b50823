/*
 * Turns a site_config JSON reply into a SiteConfigApiResponse. invoke parses the text, checks the
 * command, and builds the shared menu theme first. Each part of the site theme then comes from its
 * own theme keys, falling back to that menu theme's colours, sizes and paddings. The top-level
 * response adds the navigation bar image, the navigation group links and the home navigation-bar
 * flag.
 */
package api.sequencer

import app.theme.BottomTabBarTheme
import app.theme.CommonMenuTheme
import app.theme.InternalBrowserControlTheme
import app.theme.NavigationMenuTheme
import app.theme.SiteTheme
import app.theme.TopNavigationBarTheme
import app.theme.UserMenuTheme
import app.utils.booleanField
import app.utils.intField
import app.utils.parseJsonTree
import app.utils.resources.ResourceProvider
import app.utils.textField
import app.utils.toColor

/**
 * The site_config reply: the site theme ("theme"; the menus read the navmenu_* keys through
 * CommonMenuTheme.fromJson, the other parts fall back to the menu colours), the top navigation bar
 * image, the navigation group links and whether the site home shows the navigation bar.
 */
class SiteConfigParser(private val resourceProvider: ResourceProvider) : (String) -> SiteConfigApiResponse {
    override fun invoke(json: String): SiteConfigApiResponse {
        val root = json.parseJsonTree()
        // Runs before any field is read, with the expected command name.
        UnexpectedCommandException.checkCommand(root, "site_config")
        val response = root.path("response")
        val theme = response.path("theme")
        // A missing base_font_size gives 16, which both the menu theme and SiteTheme receive.
        val baseFontSize = theme.intField("base_font_size") ?: 16
        val menu = CommonMenuTheme.fromJson(resourceProvider, theme, baseFontSize)
        // Each colour key is given its menu fallback; for example, without tabbar_badge_text_color
        // the badge text takes the menu's link background colour.
        val siteTheme = SiteTheme(
            theme.get("content_background_color").toColor(menu.linkBackgroundColor),
            baseFontSize,
            TopNavigationBarTheme(
                theme.get("navbar_background_color").toColor(menu.headingBackgroundColor),
                theme.get("navbar_text_color").toColor(menu.headingTextColor),
                theme.textField("navbar_icon_style"),
            ),
            BottomTabBarTheme(
                theme.get("tabbar_background_color").toColor(menu.linkBackgroundColor),
                theme.get("tabbar_border_color").toColor(menu.linkSecondaryColor),
                theme.get("tabbar_selected_color").toColor(menu.linkSelectedColor),
                theme.get("tabbar_color").toColor(menu.linkColor),
                theme.get("tabbar_badge_background_color").toColor(menu.linkSelectedColor),
                theme.get("tabbar_badge_text_color").toColor(menu.linkBackgroundColor),
            ),
            with(menu) {
                // The user menu's first argument is null, and headingPadding fills both of the
                // next two slots.
                UserMenuTheme(null, headingPadding, headingPadding, headingTextColor, headingBackgroundColor,
                    linkBackgroundColor, linkColor, linkSelectedColor, linkSecondaryColor, linkTextSize,
                    linkSecondaryTextSize, linkContainerPaddingIfIconVisible, linkContainerPaddingIfIconNotVisible,
                    footerTextColor)
            },
            with(menu) {
                NavigationMenuTheme(headingPadding, headingTextColor, headingBackgroundColor, linkBackgroundColor,
                    linkColor, linkSelectedColor, linkSecondaryColor, footerTextColor, linkTextSize,
                    linkSecondaryTextSize, linkContainerPaddingIfIconVisible, linkContainerPaddingIfIconNotVisible)
            },
            theme.get("browser_button_color").toColor(menu.linkColor).let { button ->
                InternalBrowserControlTheme(button, button, button, button,
                    theme.get("browser_background_color").toColor(menu.linkBackgroundColor),
                    theme.textField("browser_icon_style"))
            },
        )
        return SiteConfigApiResponse(
            siteTheme,
            response.textField("navbarImage"),
            response.path("navigationGroupLinks").fields().asSequence().associate { NavigationLinkEntryMapper(it) }
                .mapKeys { it.key.toString() },
            response.booleanField("siteHomeHasNavigationBar") ?: false,
        )
    }
}
