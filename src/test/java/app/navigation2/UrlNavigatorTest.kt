/*
 * Drives UrlNavigator against a real ModuleActivity to see what each kind of link does: whether it
 * is handled, which fragment ends up in content_frame, and which activity is started for a result
 * with which request code. SiteConfig, the plugin registry and UrlNavigator's flags are global, so
 * they are reset after every test. The last test serves pages from a local SiteServer and follows
 * back actions through several pages, polling until each load shows.
 */
package app.navigation2

import android.content.Intent
import android.os.Looper
import app.activity.ModuleSearchActivity
import app.menu.MenuParser
import app.nav2.ItemSelector
import app.network.page.PageOptions
import app.preferences.AppPreferences
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroFactory
import app.site.SiteConfig
import app.splash.KgoWebFragment
import app.splash.LoginFragment
import app.splash.SplashFragment
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.snackbar.Snackbar
import edu.ksom.webmobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import siteserver.SiteServer
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.activity.TabLoginActivity
import welbemex.tordelor.application.TordelorApplication
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class UrlNavigatorTest {
    private val activity = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
    /**
     * The fragment currently in content_frame; its tag is compared with link names or modules.
     */
    private val shown get() = activity.supportFragmentManager.findFragmentById(R.id.content_frame)
    private fun url(s: String) = RenviTroCreator.create(s)!!
    /**
     * Idles the main looper after each call so posted fragment transactions have run before the
     * test looks.
     */
    private fun handle(s: String): Boolean = UrlNavigator.handleUrl(activity, url(s)).also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Robolectric hands out each started activity once, so a second call sees the next one or
     * null.
     */
    private fun started() = shadowOf(activity).nextStartedActivityForResult

    @After
    fun reset() {
        // Undoes the global changes the tests make: the plugin, the site and home URL, and both
        // navigation flags.
        RenviTroFactory.pluginsByClass.remove("picker")
        SiteConfig(TordelorApplication.getTordelorUrl())
        SiteConfig.homeUrl = null
        UrlNavigator.isNavigationBlocked = false
        UrlNavigator.isLoading = false
    }

    @Test
    fun sitePagesStayInTheAppWhileFilesPhoneNumbersAndMarkedLinksOpenOutside() {
        // Pages, on the site or not, return false and start nothing.
        assertFalse(handle("http://127.0.0.1:8765/news/"))
        assertFalse(handle("https://example.org/page"))
        assertNull(started())
        // A file link, a link marked with _renvitro_externalbrowser and a tel: link are each
        // handled by an ACTION_VIEW intent that carries the link's module string as its data.
        for (outside in listOf("https://example.org/file.pdf", "https://example.org/page?_renvitro_externalbrowser=1", "tel:5551234")) {
            assertTrue(outside, handle(outside))
            val next = started()
            assertEquals(Intent.ACTION_VIEW, next.intent.action)
            assertEquals(url(outside).module, next.intent.dataString)
        }
    }

    @Test
    fun aSiteSignInShowsTheLoginPageAndAnOutsideOneTheTabLogin() {
        val site = "http://127.0.0.1:8765/login/?_kgologin_action=login"
        // A sign-in link on the site itself opens LoginFragment in place, tagged with the link's
        // name.
        assertTrue(handle(site))
        assertTrue(shown is LoginFragment)
        assertEquals(url(site).name, shown!!.tag)
        // A sign-in on another host goes to TabLoginActivity with request code 30 instead.
        assertTrue(handle("https://sso.example.org/?_kgologin_action=login"))
        val next = started()
        assertEquals(TabLoginActivity::class.java.name, next.intent.component!!.className)
        assertEquals(30, next.requestCode)
    }

    @Test
    fun aPluginLinkStartsThePluginActivityForItsAnswer() {
        // Registers an ItemSelector under the name that the link's _renvitro_nativeplugin
        // parameter uses.
        RenviTroFactory.pluginsByClass["picker"] = ItemSelector("picker", null, ModuleSearchActivity::class.java)
        val link = "http://127.0.0.1:8765/x?_renvitro_nativeplugin=picker"
        assertTrue(handle(link))
        val next = started()
        assertEquals(ModuleSearchActivity::class.java.name, next.intent.component!!.className)
        // Request code 45, plus the full original link in the originalRenviTro extra.
        assertEquals(45, next.requestCode)
        assertEquals(link, next.intent.getStringExtra("originalRenviTro"))
    }

    @Test
    fun resetServerForgetsTheSettingsAndGoesBackToTheDefaultServer() {
        // Moves off the default site and stores a sites list, so the reset has something to undo.
        SiteConfig("http://127.0.0.1:9/other")
        AppPreferences.putString(AppPreferences.SITES_JSON, "{}")
        assertTrue(UrlNavigator.handleKgoScheme(activity, url("kgonative://resetserver")))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppPreferences.getString(AppPreferences.SITES_JSON, null))
        assertEquals("http://127.0.0.1:8765", SiteConfig.baseUrl)
        assertEquals(SplashFragment.TAG, shown!!.tag)
        assertNull(started())
    }

    /**
     * Polls for up to 15 s, idling the main looper every 50 ms, until the shown fragment is a
     * KgoWebFragment tagged with the module's string; if it never arrives, the final assert
     * reports the tag seen.
     */
    private fun waitForPage(module: String) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end && !(shown is KgoWebFragment && shown!!.tag == url(module).module)) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        assertEquals(url(module).module, shown?.tag)
    }

    /**
     * Sets the shown page's current URL to the given back action or URL, then presses back so the
     * activity acts on it.
     */
    private fun back(action: String) {
        (shown as KgoWebFragment).setCurrentUrl(action)
        activity.onBackPressed()
    }

    @Test
    fun aModulePageOpensInAWebPageAndBackFollowsThePagesBackAction() {
        // Port 0 lets the server pick a free port, and rootUrl gives the address it got.
        val server = SiteServer.start(Path.of("stubs/sites/classic.json"), 0)
        try {
            val root = server.rootUrl()
            SiteConfig(root)
            SiteConfig.homeUrl = root + "home/"
            activity.reloadSnackbar = Snackbar.make(activity.findViewById<android.view.View>(R.id.content_frame)!!, "", 0)
            UrlNavigator.navigateWithParent(activity, url(root + "news/"))
            waitForPage(root + "news/")
            // A back action that is a URL opens that page.
            back(root + "news/library")
            waitForPage(root + "news/library")
            // The site action goes to the site's home URL set above.
            back("site")
            waitForPage(root + "home/")
            // "module" goes to the link of the page's navigation group (its menuId), not to the previous page (home).
            UrlNavigator.navigateWithParent(activity, url(root + "news/library"))
            waitForPage(root + "news/library")
            SiteConfig.navigationGroupLinks = MenuParser.parseGroupLinks(ObjectMapper().readTree("""{"campus": {"id": "news", "url": "${root}news/"}}"""))
            (shown as KgoWebFragment).pageOptions = PageOptions(null, menuId = "campus")
            back("module")
            waitForPage(root + "news/")
            // "current" after news, library, messages (none of them a same-page reload) goes back past library to news.
            UrlNavigator.navigateWithParent(activity, url(root + "news/library"))
            waitForPage(root + "news/library")
            UrlNavigator.navigateWithParent(activity, url(root + "notifications/"))
            waitForPage(root + "notifications/")
            back("current")
            waitForPage(root + "news/")
            // The none action finishes the activity instead of navigating.
            back("none")
            assertTrue(activity.isFinishing)
        } finally {
            // Stopping in finally frees the port even when a wait fails.
            server.stop()
        }
    }
}
