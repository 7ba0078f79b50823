/*
 * Runs the hello, menus and sites parsers over sample replies and checks the values they read. It
 * also checks that each writer's cache form parses back to an equal object. The hello and sites
 * parsers must also refuse a reply for another command.
 */
package api.sequencer

import app.utils.notificationsModuleId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiParsersTest {

    @Test
    fun helloParserReadsBothUiVersionsAndRoundTripsThroughTheCache() {
        // A version 4 hello with one tab, two modules, two capabilities and one API endpoint.
        val modern = ResponseExtractor(
            """{"command":"hello","response":{"version":"4","rootURL":"http://127.0.0.1:1/site/",
            "authentication":{"required":true,"authority":"sso"},
            "tabInfo":{"tabs":[{"id":"home","title":"Home","rootURL":"http://127.0.0.1:1/site/home"}]},
            "modules":[{"id":"msg","parentId":"tordelor_messaging"},{"id":"news"}],
            "capabilities":{"continuous-geolocation":true,"outbound-links":"true"},
            "apiEndpoints":{"menus":"http://127.0.0.1:1/site/tordelor/menus.json"}}}"""
        )
        assertEquals("http://127.0.0.1:1/site", modern.baseUrl)
        assertEquals("http://127.0.0.1:1", modern.appUrl)
        assertTrue(modern.authentication!!.isRequired)
        assertEquals(1, (modern.tabConfiguration as Tabbed).tabInfos.size)
        // msg is chosen because its parentId is tordelor_messaging; news has none.
        assertEquals("msg", modern.notificationsModuleId())
        // Capabilities must be JSON booleans.
        assertEquals(listOf(true, false), modern.capabilities.map { it.isEnabled })
        // The writer returns a nullable cache form, which must parse back to an equal response.
        assertEquals(modern, HelloResponseParser(HelloResponseWriter(modern)!!))

        // A reply for another command is refused.
        assertThrows(UnexpectedCommandException::class.java) { ResponseExtractor("""{"command":"menus","response":{}}""") }
        // A version 3 reply names appURL directly and has no tabInfo or apiEndpoints.
        val legacy = ResponseExtractor("""{"command":"hello","response":{"version":"3","appURL":"http://127.0.0.1:1"}}""")
        assertEquals("3", legacy.appVersion)
        assertEquals(NoTabs, legacy.tabConfiguration)
        assertEquals(legacy, HelloResponseParser(HelloResponseWriter(legacy)!!))
        assertNull(legacy.apiEndpoints)
    }

    @Test
    fun menusAndSitesParsersReadTheRepliesAndTheirCacheForms() {
        val menus = ResponseMenuParser(
            """{"command":"menus","response":{"navigation":{"title":"Site","sections":[{"title":"Campus","links":[
            {"id":"news","title":"News","url":"http://127.0.0.1:1/news"}]}],
            "siteSearchForm":{"actionURL":"http://127.0.0.1:1/search","textInputName":"q"},
            "footer":{"html":"<p>f</p>","height":48}},"user":{"title":"Guest","sections":[]}}}"""
        )
        val navigation = menus.navigationMenu!!
        // A section's title is read as heading and each link's url as linkUrl.
        assertEquals("Campus", navigation.menuSections.single().heading)
        assertEquals("http://127.0.0.1:1/news", navigation.menuSections.single().links.single().linkUrl)
        // textInputName becomes the search input's name.
        assertEquals("q", navigation.searchInput!!.name)
        assertEquals(48, navigation.menuFooter!!.height)
        assertEquals("Guest", menus.userMenu!!.title)
        assertEquals(menus, MenusResponseParser(SiteMenuWriter(menus)!!))

        // The site names its group by id, and the parser attaches that group with its location.
        val sites = SiteConfigParser2(
            """{"command":"sites","response":{"sitegroups":{"north":{"title":"North","location":{"lat":42.5,"lon":-71.1}}},
            "sites":{"main":{"title":"Main","sitegroup":"north","rootURL":"http://127.0.0.1:1/main"}}}}"""
        )
        val site = sites.sites.single()!!
        assertEquals("north", site.siteGroup!!.id)
        assertEquals(42.5, site.siteGroup!!.location!!.latitude, 0.0)
        assertEquals(sites, SiteGroupsParser(SitesJsonWriter(sites)!!))
        // The sites parser refuses a hello reply.
        assertThrows(UnexpectedCommandException::class.java) { SiteConfigParser2("""{"command":"hello","response":{}}""") }
        assertFalse(sites.siteGroups.isEmpty())
    }
}
