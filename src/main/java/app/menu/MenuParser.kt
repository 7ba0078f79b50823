package app.menu

import com.fasterxml.jackson.databind.JsonNode

object MenuParser {
    /** The navigation group links: {key: link}, each link read as a menu item. */
    @JvmStatic
    fun parseGroupLinks(groupLinks: JsonNode): Map<String, MenuItem2> =
        groupLinks.fields().asSequence().filter { it.value.isObject }.associate { it.key to MenuItem2.fromJson(it.value) }
}
