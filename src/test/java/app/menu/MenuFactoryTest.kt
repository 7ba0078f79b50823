/*
 * Parses a navigation menu reply with MenuFactory and a groups object with MenuParser, checking
 * which JSON fields land in which MenuModel properties.
 */
package app.menu

import app.renvitro.RenviTroCreator
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuFactoryTest {
    /**
     * Two sections, the second untitled and without links; groups has one good entry and one,
     * broken, whose value is a plain string.
     */
    private val reply = ObjectMapper().readTree("""{"navigation": {"title": "Sample", "titleOpen": "Open menu",
        "sections": [{"title": "Campus", "links": [
            {"id": "home", "title": "Home", "url": "http://127.0.0.1:9/campus/home/"},
            {"id": "news", "title": "News", "subtitle": "What's new", "url": "http://127.0.0.1:9/campus/news/",
             "image": "http://127.0.0.1:9/i/news.png", "imageAlt": "Newspaper"}]},
            {"links": []}],
        "siteSearchForm": {"actionURL": "http://127.0.0.1:9/campus/search/", "textInputName": "filter", "textInputPlaceholder": "Search"},
        "footer": {"html": "<p>Sample</p>", "siteText": "Switch site", "siteTextURL": "http://127.0.0.1:9/sites", "height": 48}},
        "groups": {"campus": {"id": "news", "title": "News", "url": "http://127.0.0.1:9/campus/news/"}, "broken": "x"}}""")

    @Test
    fun readsAMenusReplyAndTheGroupLinks() {
        // RenviTroCreator's URL lambdas are global, so they are set before parsing to give the
        // link targets this app and base URL.
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9/campus" }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }

        val menu = MenuFactory.fromJson(reply["navigation"])
        // The description comes from titleOpen, not title.
        assertEquals("Open menu", menu.navigationDescription)
        // A section without a title gives null, and an empty section still counts as a section,
        // while items collects the links of all sections in order.
        assertEquals(listOf("Campus", null), menu.sections.map { it.title })
        assertEquals(listOf("home", "news"), menu.items.map { it.id })
        val news = menu.items[1]
        assertEquals("What's new", news.subtitle)
        assertEquals("/campus/news/", news.target!!.targetUri.path)
        // imageAlt becomes the item's content description.
        assertEquals("Newspaper", news.contentDescription)
        assertNull(menu.items[0].linkInfo)
        // The header comes from siteSearchForm, where textInputName is the query parameter.
        assertEquals("filter", menu.header!!.queryParam)
        assertEquals("Search", menu.header!!.placeholder)
        assertEquals(48, menu.footer!!.height)

        val groups = MenuParser.parseGroupLinks(reply["groups"])
        // The string-valued broken entry is skipped, leaving only campus.
        assertEquals(setOf("campus"), groups.keys)
        assertEquals("News", groups["campus"]!!.title)
    }
}
