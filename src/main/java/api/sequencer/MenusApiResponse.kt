/*
 * Builds a MenusApiResponse from a parsed menus JSON node. Each menu is read only when its object
 * is present. The user and navigation menus read the title, image and open/close titles the same
 * way and share the sections helper.
 */
package api.sequencer

import app.utils.intField
import app.utils.objectField
import app.utils.textField
import com.fasterxml.jackson.databind.JsonNode

/**
 * The "user" and "navigation" menus of a menus reply; either may be absent. SiteMenuWriter writes
 * the same keys back.
 */
data class MenusApiResponse(
    val userMenu: UserMenuApiResponse?,
    val navigationMenu: NavigationMenuApiResponse?,
) {
    companion object {
        fun fromJson(node: JsonNode): MenusApiResponse = MenusApiResponse(
            node.objectField("user")?.let {
                // A missing title becomes an empty string; the other text fields stay nullable.
                UserMenuApiResponse(it.textField("title") ?: "", it.textField("image"), sections(it),
                    it.textField("titleOpen"), it.textField("titleClose"))
            },
            node.objectField("navigation")?.let {
                NavigationMenuApiResponse(it.textField("title") ?: "", it.textField("image"), sections(it),
                    it.objectField("siteSearchForm")?.let { form ->
                        MenuSearchInput(form.textField("actionURL"), form.textField("textInputName"),
                            form.textField("textInputPlaceholder"))
                    },
                    it.objectField("footer")?.let { footer ->
                        MenuFooter(footer.textField("html"), footer.textField("siteText"),
                            footer.textField("siteTextURL"), footer.intField("height"))
                    },
                    it.textField("titleOpen"), it.textField("titleClose"))
            },
        )

        /**
         * Jackson's path returns a missing node for an absent key, and iterating that node yields
         * nothing. So a menu without sections, or a section without links, gets an empty list.
         */
        private fun sections(menu: JsonNode): List<MenuSection> = menu.path("sections").map { section ->
            MenuSection(section.textField("title"), section.path("links").map {
                MenuLink(it.textField("id"), it.textField("title"), it.textField("subtitle"), it.textField("url"),
                    it.textField("image"), it.textField("imageAlt"))
            })
        }
    }
}
