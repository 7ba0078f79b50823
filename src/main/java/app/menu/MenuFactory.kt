package app.menu

import api.sequencer.MenuFooter
import app.renvitro.RenviTroCreator
import app.utils.intField
import app.utils.objectField
import app.utils.textField
import com.fasterxml.jackson.databind.JsonNode

/**
 * Reads a menu of a menus or navigation reply:
 * {title, shortTitle, image, sections: [{title, links: [link]}], siteSearchForm: {actionURL,
 * textInputName, textInputPlaceholder}, footer: {html, siteText, siteTextURL, height}, titleOpen}.
 */
object MenuFactory {
    @JvmStatic
    fun fromJson(menu: JsonNode): MenuModel = MenuModel(
        menu.textField("title"),
        menu.textField("shortTitle"),
        RenviTroCreator.create(menu.textField("image")),
        menu.path("sections").map { section ->
            MenuSection(section.textField("title"), section.path("links").map { MenuItem2.fromJson(it) })
        },
        menu.objectField("siteSearchForm")?.let {
            MenuHeader(it.textField("actionURL"), it.textField("textInputName"), it.textField("textInputPlaceholder") ?: "")
        },
        menu.objectField("footer")?.let {
            MenuFooter(it.textField("html"), it.textField("siteText"), it.textField("siteTextURL"), it.intField("height"))
        },
        menu.textField("titleOpen")
    )
}
