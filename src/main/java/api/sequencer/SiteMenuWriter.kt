/*
 * Turns the optional user and navigation menus into a JSON tree under the keys user and
 * navigation, writing each only when that menu is present. Sections go through SectionNodeWriter.
 * The navigation menu can also add a siteSearchForm built by TextInputNodeBuilder and a footer
 * built by FooterJsonWriter.
 */
package api.sequencer

import app.utils.createObjectNode
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Writes the user and navigation menus of a MenusApiResponse as one JSON string. A null response
 * gives null rather than JSON.
 */
object SiteMenuWriter : Function1<MenusApiResponse?, String?> {
    override fun invoke(sidebarResponse: MenusApiResponse?): String? {
        sidebarResponse ?: return null
        val objectMapper = ObjectMapper()
        val rootNode = objectMapper.createObjectNode()
        // Without a user menu the user key is absent, not null. For example, a response holding
        // only a navigation menu without a footer gives {"navigation":{...}} with no footer key.
        sidebarResponse.userMenu?.let { userMenu ->
            rootNode.putObject("user").also { userNode ->
                userNode.put("title", userMenu.title)
                // iconUrl is stored as image, and openLabel/closeLabel as titleOpen/titleClose,
                // the same as in the navigation block.
                userNode.put("image", userMenu.iconUrl)
                userNode.putArray("sections").also {
                    it.addAll(userMenu.menuSections.map { section -> createObjectNode(SectionNodeWriter(section)) })
                }
                userNode.put("titleOpen", userMenu.openLabel)
                userNode.put("titleClose", userMenu.closeLabel)
            }
        }
        sidebarResponse.navigationMenu?.let { navigationMenu ->
            rootNode.putObject("navigation").also { navNode ->
                navNode.put("title", navigationMenu.title)
                navNode.put("image", navigationMenu.iconUrl)
                navNode.putArray("sections").also {
                    it.addAll(navigationMenu.menuSections.map { section -> createObjectNode(SectionNodeWriter(section)) })
                }
                // searchInput and menuFooter are optional; each key appears only when its value is
                // non-null.
                navigationMenu.searchInput?.let { input ->
                    navNode.set<JsonNode>("siteSearchForm", createObjectNode(TextInputNodeBuilder(input)))
                }
                navigationMenu.menuFooter?.let { footer ->
                    navNode.set<JsonNode>("footer", createObjectNode(FooterJsonWriter(footer)))
                }
                navNode.put("titleOpen", navigationMenu.openLabel)
                navNode.put("titleClose", navigationMenu.closeLabel)
            }
        }
        return objectMapper.writeValueAsString(rootNode)
    }
}
