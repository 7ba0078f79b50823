package welbemex.tordelor

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import api.sequencer.LoginApiResponse
import app.cookies.CookieManagerCookieJarAdapter
import app.diagnostics.Event
import app.diagnostics.EventSink
import app.diagnostics.EventSinkHolder
import app.network.page.HttpHelper
import androidx.preference.PreferenceManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.ksom.webmobile.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.io.File
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppStartTest {
    @Test
    fun theLauncherAsksTheSiteAndShowsItsHomePageOnTheContentScreen() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            assertEquals(TordelorContentActivity::class.java, screen.activity.javaClass)
            assertEquals(server.rootUrl() + "home/?_renvitro_type=web", screen.url)
            assertTrue(screen.html, screen.html!!.contains("<p>Welcome to Sample University.</p>"))
        }
    }

    @Test
    fun aLinkInThePageOpensTheLinkedPageOnTheContentScreen() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val news = AppStart.tap(screen, server.rootUrl() + "news/")
            assertEquals(TordelorContentActivity::class.java, news.activity.javaClass)
            assertTrue(news.html.toString(), news.html.toString().contains("The library opens late this week"))
        }
    }

    @Test
    fun signingInOnTheSitesFormLogsTheAppInAndFetchesTheSignedInUserMenu() {
        // With logging on, the sign-in and each exchange are diagnostics events.
        val events = mutableListOf<Event>()
        val sink = EventSinkHolder::class.java.getDeclaredField("sink").apply { isAccessible = true }
        sink.set(null, object : EventSink {
            override fun send(event: Event, loggingEnabled: Boolean) { if (loggingEnabled) events += event }
        })
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val root = server.rootUrl()
            PreferenceManager.getDefaultSharedPreferences(screen.activity).edit().putBoolean("enable_logging", true).commit()
            val form = AppStart.tap(screen, root + "login/?_kgologin_action=login&_kgologin_authority=sample")
            assertTrue(form.html.toString(), form.html!!.contains("<form method=\"post\" action=\"${root}login/\">"))
            // The web view would post the form and keep the session cookie in the app's cookie store.
            val from = Regex("name=\"from\" value=\"([^\"]*)\"").find(form.html)!!.groupValues[1]
            val post = Request.Builder().url(root + "login/")
                .post(FormBody.Builder().add("username", "student").add("password", "secret").add("from", from).build()).build()
            val answer = OkHttpClient.Builder().followRedirects(false).cookieJar(CookieManagerCookieJarAdapter).build()
                .newCall(post).execute().use { it.header("Location")!! }
            assertTrue(answer, answer.startsWith("edu.ksom.webmobile://login?_kgologin_status=1&_kgologin_action=login"))
            assertTrue(CookieManager.getInstance().getCookie(root)!!.contains("tordelor_session="))
            // The server's redirect reaches the form's web view as a navigation.
            val home = AppStart.tap(form, answer, wanted = root + "home/")
            val sequencer = TordelorApplication.instance.components.stateHolder
            val login = sequencer.loginState.value!!
            assertEquals(LoginApiResponse.ActionType.LOGIN, login.actionType)
            assertEquals("sample", login.authority)
            assertTrue(home.html.toString(), home.html.toString().contains("Welcome to Sample University."))
            assertEquals("Sign out", sequencer.menusState.value!!.userMenu!!.menuSections[0].links[0].title)
            // The bottom bar, held while the sign-in was asked, takes taps again.
            assertTrue(TordelorApplication.instance.components.contentRepository.bottomNavigationViewModel.menuItems.value!!.all { it.enabled })
            assertEquals("sample", events.filterIsInstance<Event.Login>().single().authority)
            assertTrue(events.filterIsInstance<Event.HttpRequest>().any { it.statusCode == 200 })
        }
        sink.set(null, null)
    }

    @Test
    fun aTabChosenOnTheBottomBarShowsItsPageAndAnAppLinkOpensInTheFirstTab() {
        val tabbed = sample {
            putArray("tabs").apply {
                addObject().put("id", "home").put("title", "Home").put("rootURL", "{root}home/").put("iconType", "home")
                addObject().put("id", "news").put("title", "News").put("rootURL", "{root}news/").put("iconType", "search")
                    .put("navbarImage", "{root}images/news.png")
            }
            (get("siteConfig") as ObjectNode).put("navbarImage", "{root}images/logo.png")
        }
        AppStart.run(tabbed) { screen, server ->
            val root = server.rootUrl()
            val bar = screen.activity.findViewById<ViewGroup>(R.id.bottom_navigation)!!.getChildAt(0) as BottomNavigationView
            bar.selectedItemId = 1
            val news = AppStart.showing(screen.activity) { it.startsWith(root + "news/") }
            assertTrue(news.toString(), news.html.toString().contains("The library opens late this week"))
            // The toolbar's logo is the active tab's navbar image (with tabs, the site config's is not used).
            val toolbar = TordelorApplication.instance.components.toolbarViewModel
            assertTrue(toolbar.imageUrl.value.toString(), toolbar.imageUrl.value!!.startsWith(root + "images/news.png"))
            // An app link that isn't for messaging opens in the first tab, which the bar then selects.
            (screen.activity as TordelorContentActivity).handleAppLink(Intent().putExtra("url", root + "news/library"))
            val link = AppStart.showing(screen.activity) { it.startsWith(root + "news/library") }
            assertTrue(link.toString(), link.html.toString().contains("stays open until midnight"))
            assertEquals(0, bar.selectedItemId)
            assertNull(toolbar.imageUrl.value)
        }
    }

    @Test
    fun backClosesAPagesFullScreenViewBeforeLeavingTheScreen() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, _ ->
            val video = View(screen.activity)
            shadowOf(screen.webView).webChromeClient.onShowCustomView(video) { }
            val container = screen.activity.findViewById<ViewGroup>(R.id.screen_view_model_custom_view)!!
            assertEquals(video, container.getChildAt(0))
            screen.activity.onBackPressed()
            assertEquals(0, container.childCount)
            assertFalse(screen.activity.isFinishing)
        }
    }

    @Test
    fun nearTheOtherSiteAPromptOffersItAndConfirmingShowsThatSitesPage() {
        // A site that follows the device location, which is on and which the user has allowed.
        val located = sample { (get("capabilities") as ObjectNode).put("continuous-geolocation", true) }
        val locations = { shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)) }
        AppStart.run(located, before = {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        }) { screen, server ->
            // The device is near the south campus until the prompt shows.
            val prompt = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull() }
            AppStart.idleUntil {
                locations().simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 41.82; longitude = -71.41 })
                prompt() != null
            }
            val dialog = prompt()!!
            assertEquals("Sample University South is the nearest site to you.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val south = AppStart.showing(screen.activity) { it.startsWith(server.rootUrl() + "south/") }
            assertTrue(south.toString(), south.html!!.contains("Welcome to Sample University."))
        }
    }

    @Test
    fun aCachedPageThatChangedOnTheSiteOffersAReloadOnTheContentScreen() {
        // News may be cached for ten minutes, names the user and asks to be told of newer content.
        val cached = sample {
            val news = get("modules").first { it["id"].asText() == "news" }["pages"][""] as ObjectNode
            news.put("body", "<p>News for {user}.</p>").putObject("headers").put("Cache-Control", "max-age=600")
                .put("X-Tordelor-Page-NotifyOnRefresh", "1").put("X-Tordelor-Page-AutoRefreshStale", "0")
        }
        // The tests share a process and the client's cache; the cached page must not outlive this test.
        try {
            AppStart.run(cached) { screen, server ->
                val root = server.rootUrl()
                val first = AppStart.tap(screen, root + "news/")
                assertTrue(first.toString(), first.html!!.contains("News for ."))
                // Signing in changes the page on the site; the app's cookie store keeps the session.
                val post = Request.Builder().url(root + "login/")
                    .post(FormBody.Builder().add("username", "student").add("password", "secret").build()).build()
                OkHttpClient.Builder().followRedirects(false).cookieJar(CookieManagerCookieJarAdapter).build().newCall(post).execute().close()
                // Shown again, the page comes from the cache and is refreshed in the background.
                val again = AppStart.tap(AppStart.tap(first, root + "home/"), root + "news/")
                assertTrue(again.toString(), again.html!!.contains("News for ."))
                var texts = again.texts
                AppStart.idleUntil {
                    texts = AppStart.Screen(again.activity, null, null, null).texts
                    "New content is available." in texts
                }
                assertTrue(texts.toString(), texts.containsAll(listOf("New content is available.", "Reload")))
            }
        } finally {
            HttpHelper.cache?.evictAll()
        }
    }

    @Test
    fun withTheSiteServerDownTheLauncherShowsTheAppsErrorMessage() {
        // Nothing listens on the TordelorURL port: the launcher starts without AppStart.run's server.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(ModuleActivity::class.java, launch).setup().get()
        val shown = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull() }
        AppStart.idleUntil { shown() != null }
        assertEquals(splash.getString(R.string.generic_error_description), shown()?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }

    @Test
    fun theDrawerFootersSiteLinkListsTheSitesAndChoosingOneShowsItsHomePage() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            fun views(view: View): List<View> = listOf(view) + (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty()
            // The footer is the drawer list's last item, scrolled to as a user would.
            val drawer = views(screen.activity.window.decorView).filterIsInstance<RecyclerView>().first()
            drawer.scrollToPosition(drawer.adapter!!.itemCount - 1)
            val footer = { views(drawer).filterIsInstance<TextView>().firstOrNull { it.text.toString() == "Switch site" } }
            AppStart.idleUntil { footer() != null }
            footer()!!.performClick()
            val sites = AppStart.showing(screen.activity) { it.startsWith(server.rootUrl() + "tordelor/sites") }
            val south = Regex("href=\"([^\"]*)\">Sample University South<").find(sites.html.toString())!!.groupValues[1].replace("&amp;", "&")
            val home = AppStart.tap(sites, south, wanted = server.rootUrl() + "south/home/")
            assertTrue(home.toString(), home.html!!.contains("Welcome to Sample University."))
        }
    }

    /** The sample site's description with [edit] applied, in a temporary file. */
    private fun sample(edit: ObjectNode.() -> Unit): Path {
        val site = (ObjectMapper().readTree(File("stubs/sites/classic.json")) as ObjectNode).apply(edit)
        return File.createTempFile("site", ".json").apply { deleteOnExit(); writeText(site.toString()) }.toPath()
    }
}
