/*
 * Checks SiteConfig's global state. Saved info and strings are kept per site in a
 * SharedPreferences file named after the base URL, and reloaded when that site is chosen again.
 * There are also two listener lists, one for menu updates and one for errors reported from a hello
 * reply.
 */
package app.site

import android.content.Context
import app.error.AppError
import app.menu.MenuModel
import app.network.page.HelloRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.MalformedURLException

@RunWith(RobolectricTestRunner::class)
class SiteConfigTest {
    /**
     * Both listener methods append to the same list, so it shows the order of every menu update.
     */
    private val menus = mutableListOf<MenuModel?>()
    private val menuListener = object : SiteConfig.MenuListener {
        override fun navigationMenuUpdate(menu: MenuModel?) { menus += menu }
        override fun userMenuUpdate(menu: MenuModel?) { menus += menu }
    }
    private val errors = mutableListOf<AppError>()
    private val changeListener = SiteConfig.ChangeListener { errors += it }

    @After
    fun forgetTheSite() {
        SiteConfig.menuListeners.remove(menuListener)
        SiteConfig.changeListeners.remove(changeListener)
        SiteConfig.siteTitle = ""
        SiteConfig.homeUrl = null
        SiteConfig.navigationMenu = null
        SiteConfig.userMenu = null
    }

    @Test
    fun eachSiteKeepsItsOwnSavedInfoUntilSwitchedBackToAndABadUrlChangesNothing() {
        SiteConfig.setBaseUrl("https://one.example:8443/campus/app/")
        SiteConfig.siteTitle = "Campus"
        SiteConfig.homeUrl = "https://one.example:8443/campus/app/home"
        SiteConfig.saveSiteInfo()
        SiteConfig.saveString("MessagingModuleId", "msg1")
        val file = RuntimeEnvironment.getApplication().getSharedPreferences("one.example-8443_-campus-app", Context.MODE_PRIVATE)
        assertEquals("msg1", file.getString("MessagingModuleId", null))

        // Another site has its own file, so the messaging id is not seen there.
        SiteConfig("https://two.example")
        assertNull(SiteConfig.getMessagingModuleId())

        // Without the trailing slash the same file is found, and the title, home URL and id come
        // back.
        SiteConfig("https://one.example:8443/campus/app")
        assertEquals("Campus", SiteConfig.siteTitle)
        assertEquals("https://one.example:8443/campus/app/home", SiteConfig.homeUrl)
        assertEquals("msg1", SiteConfig.getMessagingModuleId())

        assertThrows(MalformedURLException::class.java) { SiteConfig("not a url") }
        // The failed constructor left the base URL and stored strings of the previous site.
        assertEquals("https://one.example:8443/campus/app", SiteConfig.baseUrl)
        assertEquals("msg1", SiteConfig.getSavedString("MessagingModuleId", null))
    }

    @Test
    fun listenersHearNewMenusAndHelloErrors() {
        val menu = MenuModel("Main", null, null, emptyList(), null, null, null)
        SiteConfig.addMenuListener(menuListener)
        SiteConfig.addMenuListener(menuListener)
        SiteConfig.setNavigationMenu(menu)
        // Registering gives one null update per menu, the second add gives nothing more, and the
        // new navigation menu is reported once.
        assertEquals(listOf(null, null, menu), menus)

        SiteConfig.changeListeners.add(changeListener)
        val reply = """{"error": {"code": 3, "title": "Site closed"}}"""
        // A hand-built 200 response carries the error body, so no network is used.
        HelloRequest().handleResponse(Response.Builder().request(Request.Builder().url("http://127.0.0.1:8765/tordelor/hello.json").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(reply.toResponseBody("application/json".toMediaType())).build())
        assertEquals("Site closed", errors.single().title)
    }
}
