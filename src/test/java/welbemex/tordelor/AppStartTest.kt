package welbemex.tordelor

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.biometrics.BiometricPrompt
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import api.sequencer.LoginApiResponse
import app.cookies.CookieManagerCookieJarAdapter
import app.login.LoginTokenHandler
import app.preferences.AppPreferences
import app.network.page.HttpHelper
import app.web.JavascriptBridge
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.application.TordelorApplication
import welbemex.tordelor.content.TordelorContentActivity
import java.io.File
import java.nio.file.Path
import java.time.Duration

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
    fun aLinkInThePageOpensTheLinkedPageOnTheContentScreenAndAPdfLinkDownloadsThePdf() {
        val pdf = "%PDF-1.4 The exam timetable"
        val withPdf = sample {
            (get("modules").first { it["id"].asText() == "news" }["pages"] as ObjectNode).putObject("timetable.pdf")
                .put("body", pdf).putObject("headers").put("Content-Type", "application/pdf")
        }
        AppStart.run(withPdf) { screen, server ->
            val news = AppStart.tap(screen, server.rootUrl() + "news/")
            assertEquals(TordelorContentActivity::class.java, news.activity.javaClass)
            assertTrue(news.html.toString(), news.html.toString().contains("The library opens late this week"))
            // The PDF isn't shown: the app saves it to its cache, for the app that opens PDFs.
            AppStart.tap(news, server.rootUrl() + "news/timetable.pdf", wanted = server.rootUrl() + "news/")
            val saved = File(screen.activity.cacheDir, "downloads/timetable.pdf")
            AppStart.idleUntil { saved.length() > 0 }
            assertEquals(pdf, saved.readText())
        }
    }

    @Test
    fun theToolbarShowsInTheSitesColourAndItsNavigationButtonOpensAndClosesTheDrawer() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, _ ->
            val toolbar = views(screen.activity.window.decorView).filterIsInstance<Toolbar>().first()
            val drawer = views(screen.activity.window.decorView).filterIsInstance<DrawerLayout>().first()
            AppStart.idleUntil { toolbar.navigationIcon != null }
            assertEquals(View.VISIBLE, toolbar.visibility)
            assertEquals(Color.parseColor("#1B4F72"), (toolbar.background as ColorDrawable).color)
            val button = views(toolbar).filterIsInstance<ImageButton>().first()
            button.performClick()
            AppStart.idleUntil { settled(drawer) && drawer.isDrawerOpen(GravityCompat.START) }
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            button.performClick()
            AppStart.idleUntil { settled(drawer) && !drawer.isDrawerOpen(GravityCompat.START) }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
    }

    @Test
    fun signingInOnTheSitesFormLogsTheAppInAndFetchesTheSignedInUserMenu() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val root = server.rootUrl()
            // With logging off, the start's exchanges don't reach the diagnostics' Parse server; with it on, they do.
            assertTrue(server.parse.objects("HttpRequest").isEmpty())
            PreferenceManager.getDefaultSharedPreferences(screen.activity).edit().putBoolean("enable_logging", true).commit()
            val form = AppStart.tap(screen, root + "login/?_kgologin_action=login&_kgologin_authority=sample")
            assertTrue(form.html.toString(), form.html!!.contains("<form method=\"post\" action=\"${root}login/\">"))
            // The web view would post the form and keep the session cookie in the app's cookie store.
            val answer = signIn(root, formFrom(form))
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
            AppStart.idleUntil { server.parse.objects("Login").isNotEmpty() && server.parse.objects("HttpRequest").isNotEmpty() }
            val signIn = server.parse.objects("Login").single()
            assertEquals("sample", signIn["authority"].asText())
            assertEquals(listOf("edu.ksom.webmobile", "Android"), listOf(signIn["appId"].asText(), signIn["osName"].asText()))
            assertTrue(server.parse.objects("HttpRequest").any { it["statusCode"].asInt() == 200 && it["installationId"].asText().isNotEmpty() })
        }
    }

    @Test
    fun theUserMenusSignInOpensTheFormAndItsSignOutSignsTheAppOut() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val root = server.rootUrl()
            val components = TordelorApplication.instance.components
            val sequencer = components.stateHolder
            val userMenu = { sequencer.menusState.value!!.userMenu!! }
            val tapMenuLink = { components.contentRepository.userMenuPresenter.onClickMenuLink(userMenu().menuSections[0].links[0]) }
            val modal = { (screen.activity as TordelorContentActivity).supportFragmentManager.findFragmentByTag("content_dialog") as DialogFragment? }
            tapMenuLink()
            var form: WebView? = null
            AppStart.idleUntil {
                form = modal()?.dialog?.window?.decorView?.let(AppStart::findWebView)
                form?.let { shadowOf(it).lastLoadDataWithBaseURL } != null
            }
            assertTrue(shadowOf(form).lastLoadDataWithBaseURL.data.contains("<form method=\"post\" action=\"${root}login/\">"))
            AppStart.tap(AppStart.Screen(screen.activity, form, null, null), signIn(root, root + "home/"), wanted = root + "home/")
            // Signed in, the form's modal closes (it covers the toolbar until then).
            AppStart.idleUntil { userMenu().title == "Signed in" && modal() == null }
            val prefs = AppPreferences.getGlobalPreferences()
            assertTrue(prefs.contains(LoginTokenHandler.logoutTokenKey("sample")))
            assertEquals("Sign out", userMenu().menuSections[0].links[0].title)
            tapMenuLink()
            AppStart.idleUntil { userMenu().title == "Guest" }
            assertSignedOut(root)
        }
    }

    @Test
    fun afterTheLockTimeOutTheLocksSignOutSignsTheUserOut() {
        // A site that locks the app after a second in the background (Robolectric's device has biometrics).
        AppStart.run(sample { put("appLockTimeout", 1) }) { screen, server ->
            val root = server.rootUrl()
            val form = AppStart.tap(screen, root + "login/?_kgologin_action=login&_kgologin_authority=sample")
            AppStart.tap(form, signIn(root, formFrom(form)), wanted = root + "home/")
            val prefs = AppPreferences.getGlobalPreferences()
            AppStart.idleUntil { prefs.contains(LoginTokenHandler.logoutTokenKey("sample")) }
            // Home stops the app's activities (the launcher's too, under the content screen); the user comes back later.
            val controller = { a: Activity -> ReflectionHelpers.callConstructor(ActivityController::class.java, from(Activity::class.java, a), from(Intent::class.java, a.intent)) }
            ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).forEach { controller(it).pause().stop() }
            Thread.sleep(1500)
            controller(screen.activity).restart().resume()
            // The prompt follows the lock's cover after a pause; the user cancels it and picks the dialog's Sign out.
            AppStart.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); ShadowBiometricPrompt.getCurrentPrompt() != null }
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "")
            AppStart.idleUntil { shownAlert()?.isShowing == true }
            shownAlert()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // The app signs out of the site (its logout token API) and shows the page, its user menu the guest's.
            val cover = { (screen.activity as TordelorContentActivity).supportFragmentManager.findFragmentByTag("obscure_screen_dialog") }
            val sequencer = TordelorApplication.instance.components.stateHolder
            AppStart.idleUntil { sequencer.menusState.value!!.userMenu!!.title == "Guest" && cover() == null }
            assertSignedOut(root)
            assertNull(cover())
        }
    }

    @Test
    fun aSignInOnlyPageOpensTheSignInAndAfterItShowsThatUsersPage() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val root = server.rootUrl()
            val form = AppStart.tap(screen, root + "events/", wanted = root + "login/")
            val from = formFrom(form)
            val events = AppStart.tap(form, signIn(root, from), wanted = root + "events/")
            assertTrue(events.toString(), events.html.toString().contains("Events for student"))
        }
    }

    @Test
    fun theSitesSignInAnswerInTheBrowserComesBackByItsViewIntentAndSignsTheAppIn() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val root = server.rootUrl()
            // The browser keeps its own cookies; Android hands its redirect to the activity that takes the app's scheme.
            val answer = Intent(Intent.ACTION_VIEW, Uri.parse(signIn(root, root + "home/", inApp = false)))
            val target = screen.activity.packageManager.resolveActivity(answer, 0)!!.activityInfo.name
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(target) as Class<Activity>
            val sequencer = TordelorApplication.instance.components.stateHolder
            // First an answer carrying a token the site doesn't know: its failed sign-in has no authority; the app stays signed out.
            val unknown = Intent(answer).setData(Uri.parse(answer.dataString!!.replace(Regex("token%3D[^%&]+"), "token%3Dunknown")))
            AppStart.showing(Robolectric.buildActivity(type, unknown.setClassName(screen.activity, target)).setup().get())
            AppStart.idleUntil { sequencer.loginState.value != null }
            assertEquals(false, sequencer.loginState.value!!.isSuccessful)
            assertEquals("Guest", sequencer.menusState.value!!.userMenu!!.title)
            val back = AppStart.showing(Robolectric.buildActivity(type, answer.setClassName(screen.activity, target)).setup().get())
            // Signed in, the app shows the answer's return page again.
            val shown = { AppStart.findWebView(back.activity.window.decorView)?.let { shadowOf(it).lastLoadDataWithBaseURL } }
            val before = shown()
            AppStart.idleUntil { sequencer.menusState.value!!.userMenu!!.title == "Signed in" && shown() !== before }
            assertEquals(LoginApiResponse.ActionType.LOGIN, sequencer.loginState.value!!.actionType)
            assertEquals("Sign out", sequencer.menusState.value!!.userMenu!!.menuSections[0].links[0].title)
            AppStart.idleUntil { AppPreferences.getGlobalPreferences().contains(LoginTokenHandler.logoutTokenKey("sample")) }
            assertTrue(AppPreferences.getGlobalPreferences().contains(LoginTokenHandler.logoutTokenKey("sample")))
            val events = AppStart.tap(back, root + "events/")
            assertTrue(events.toString(), events.html.toString().contains("Events for student"))
        }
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
    fun aLinkThatStartsTheContentScreenIsOnItsStackOnceAfterTheScreenIsRecreated() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { _, server ->
            val root = server.rootUrl()
            // A link handed to the launcher (as after a site switch) reaches the content screen in its intent.
            val start = Robolectric.buildActivity(ModuleActivity::class.java, Intent().putExtra("url", root + "news/library")).setup().get()
            val link = AppStart.showing(start) { it.startsWith(root + "news/library") }
            AppStart.tap(link, root + "news/", wanted = root + "news/?")
            // Recreated (say, turned), the screen shows the same page and doesn't open its link again.
            link.activity.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            val again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).last()
            val news = AppStart.showing(again) { it.startsWith(root + "news/?") }
            val pages = TordelorApplication.instance.components.contentRepository.multi.stateFlow.value
                .let { it.pipelines[it.activePipelineIndex].contentStack.stackContents.value.map { request -> request.renviTro.action } }
            assertEquals(listOf("/home/", "/news/library", "/news/"), pages)
            assertTrue(news.toString(), news.html.toString().contains("The library opens late this week"))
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
            AppStart.idleUntil {
                locations().simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 41.82; longitude = -71.41 })
                shownAlert() != null
            }
            val dialog = shownAlert()!!
            assertEquals("Sample University South is the nearest site to you.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val south = AppStart.showing(screen.activity) { it.startsWith(server.rootUrl() + "south/") }
            assertTrue(south.toString(), south.html!!.contains("Welcome to Sample University."))
            // Confirming switches the site: its hello and its menus.
            AppStart.idleUntil { navigationLinks() == siteLinks(server.rootUrl() + "south/") }
            assertEquals(server.rootUrl() + "south", TordelorApplication.instance.components.stateHolder.helloState.value!!.baseUrl)
            assertEquals(siteLinks(server.rootUrl() + "south/"), navigationLinks())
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
        AppStart.idleUntil { shownAlert() != null }
        assertEquals(splash.getString(R.string.generic_error_description), shownAlert()?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }

    @Test
    fun theDrawerFootersSiteLinkListsTheSitesAndChoosingOneShowsItsHomePageAndMenus() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val root = server.rootUrl()
            // The drawer's list, found anew (a site switch lays the screen out again).
            val drawer = { views(screen.activity.window.decorView).filterIsInstance<RecyclerView>().first() }
            val item = { text: String -> views(drawer()).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text } }
            fun switchTo(title: String, siteRoot: String): AppStart.Screen {
                // The footer is the drawer list's last item, scrolled to as a user would.
                drawer().scrollToPosition(drawer().adapter!!.itemCount - 1)
                AppStart.idleUntil { item("Switch site") != null }
                item("Switch site")!!.performClick()
                val sites = AppStart.showing(screen.activity) { it.contains("tordelor/sites") }
                val link = Regex("href=\"([^\"]*)\">$title<").find(sites.html.toString())!!.groupValues[1].replace("&amp;", "&")
                val home = AppStart.tap(sites, link, wanted = siteRoot + "home/")
                // The drawer's links become that site's.
                AppStart.idleUntil { navigationLinks() == siteLinks(siteRoot) }
                assertEquals(siteLinks(siteRoot), navigationLinks())
                return home
            }
            val home = switchTo("Sample University South", root + "south/")
            assertTrue(home.toString(), home.html!!.contains("Welcome to Sample University."))
            drawer().scrollToPosition(0)
            AppStart.idleUntil { item("News") != null }
            (item("News")!!.parent.parent as View).performClick() // the link's row
            val news = AppStart.showing(screen.activity) { it.startsWith(root + "south/news/") }
            assertTrue(news.toString(), news.html.toString().contains("The library opens late this week"))
            switchTo("Sample University", root)
        }
    }

    @Test
    fun anAlertFromThePagesBridgeShowsOnTheContentScreenAndItsAnswerReachesThePage() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, _ ->
            val page = shadowOf(screen.webView)
            assertTrue(screen.webView!!.settings.javaScriptEnabled)
            assertTrue(page.getJavascriptInterface("interception") is JavascriptBridge)
            // The page navigates to the bridge command; it stays the page shown.
            AppStart.tap(screen, "kgobridge://dialog/alert?message=Go%20on%3F&otherButtonTitles=Go&statusCallback=1", wanted = "")
            AppStart.idleUntil { shownAlert() != null }
            shownAlert()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            AppStart.idleUntil { page.lastEvaluatedJavascript?.startsWith("tordelor.") == true }
            assertEquals("tordelor.nativeAPICallback(1, null, {\"button\":\"0\"})", page.lastEvaluatedJavascript)
        }
    }

    @Test
    fun aGeolocationWatchOnALaterPageGetsItsFixesInThatPage() {
        val locations = { shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)) }
        AppStart.run(Path.of("stubs/sites/classic.json"), before = {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }) { home, server ->
            // Each page watches under its own callback id and hears the next fix (near the north campus) in its own web view.
            val watch = { screen: AppStart.Screen, id: Int ->
                val page = shadowOf(screen.webView)
                AppStart.tap(screen, "kgobridge://geolocation/watch?statusCallback=$id", wanted = "")
                AppStart.idleUntil {
                    locations().simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 42.377; longitude = -71.1167 })
                    page.lastEvaluatedJavascript?.startsWith("tordelor.nativeAPICallback($id,") == true
                }
                assertEquals("tordelor.nativeAPICallback($id, null, {\"latitude\":42.377,\"longitude\":-71.1167})", page.lastEvaluatedJavascript)
            }
            watch(home, 1)
            val news = AppStart.tap(home, server.rootUrl() + "news/")
            assertTrue(news.webView !== home.webView)
            watch(news, 2)
            AppStart.tap(news, "kgobridge://geolocation/unwatch?statusCallback=3", wanted = "")
            AppStart.idleUntil { shadowOf(news.webView).lastEvaluatedJavascript == "tordelor.nativeAPICallback(3, null, null)" }
            assertEquals("tordelor.nativeAPICallback(3, null, null)", shadowOf(news.webView).lastEvaluatedJavascript)
        }
    }

    @Test
    fun eachFileInputOfAPageGetsTheFileChosenForIt() {
        // A device with a camera that the app may use.
        AppStart.run(Path.of("stubs/sites/classic.json"), before = {
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        }) { screen, _ ->
            val activity = shadowOf(screen.activity)
            val given = mutableListOf<List<Uri>?>()
            // A picked file, a cancel, and a cancel again.
            for ((asked, answer) in listOf(Intent().setData(Uri.parse("content://media/1")), null, null).withIndex()) {
                shadowOf(screen.webView).webChromeClient.onShowFileChooser(screen.webView, { given += it?.toList() }, null)
                // the chooser, after what the app started before it (this screen, a permission request)
                var chooser: Intent? = null
                AppStart.idleUntil { chooser = activity.nextStartedActivityForResult?.intent; chooser?.action == Intent.ACTION_CHOOSER }
                assertEquals("input ${asked + 1} was given a file before one was chosen", asked, given.size)
                activity.receiveResult(chooser, if (answer != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, answer)
                AppStart.idleUntil { given.size > asked }
            }
            assertEquals(listOf(listOf(Uri.parse("content://media/1")), null, null), given)
            // Without a camera, the gallery alone is offered, for images and videos.
            shadowOf(screen.activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
            assertTrue(shadowOf(screen.webView).webChromeClient.onShowFileChooser(screen.webView, { given += it?.toList() }, null))
            var gallery: Intent? = null
            AppStart.idleUntil { gallery = activity.nextStartedActivityForResult?.intent; gallery?.action == Intent.ACTION_GET_CONTENT }
            assertEquals(listOf("image/*", "video/*"), gallery!!.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
            activity.receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/2")))
            AppStart.idleUntil { given.size > 3 }
            assertEquals(listOf(Uri.parse("content://media/2")), given.last())
        }
    }

    /** Lets the drawer's slide run a frame on (Robolectric draws no frames); true once it stands still. */
    private fun settled(drawer: DrawerLayout): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        drawer.computeScroll()
        return drawer.isDrawerOpen(GravityCompat.START) || !drawer.isDrawerVisible(GravityCompat.START)
    }

    /** The links of the drawer's menu, and the sample's links under a site's root. */
    private fun navigationLinks() =
        TordelorApplication.instance.components.stateHolder.menusState.value?.navigationMenu?.menuSections?.get(0)?.links?.map { it.linkUrl }
    private fun siteLinks(root: String) = listOf("home/", "news/", "events/").map { root + it }

    /** The view and all the views under it. */
    private fun views(view: View): List<View> =
        listOf(view) + (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty()

    /** The alert dialog shown last, if any. */
    private fun shownAlert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /** The sign-in form's `from` field, where the site returns after the sign-in. */
    private fun formFrom(form: AppStart.Screen) = Regex("name=\"from\" value=\"([^\"]*)\"").find(form.html.toString())!!.groupValues[1]

    /** The app is signed out of the sample's site: LOGOUT, the guest's user menu, no session cookie, no stored logout token. */
    private fun assertSignedOut(root: String) {
        val sequencer = TordelorApplication.instance.components.stateHolder
        assertEquals(LoginApiResponse.ActionType.LOGOUT, sequencer.loginState.value!!.actionType)
        assertEquals("Sign in", sequencer.menusState.value!!.userMenu!!.menuSections[0].links[0].title)
        assertFalse(Regex("tordelor_session=[^;]").containsMatchIn(CookieManager.getInstance().getCookie(root).orEmpty()))
        assertFalse(AppPreferences.getGlobalPreferences().contains(LoginTokenHandler.logoutTokenKey("sample")))
    }

    /** Signs in on the site's form as the app's web view (or, not [inApp], a browser) posts it; the site's answer. */
    private fun signIn(root: String, from: String, inApp: Boolean = true): String {
        val post = Request.Builder().url(root + "login/")
            .post(FormBody.Builder().add("username", "student").add("password", "secret").add("from", from).build()).build()
        val client = OkHttpClient.Builder().followRedirects(false).apply { if (inApp) cookieJar(CookieManagerCookieJarAdapter) }
        return client.build().newCall(post).execute().use { it.header("Location")!! }
    }

    /** The sample site's description with [edit] applied, in a temporary file. */
    private fun sample(edit: ObjectNode.() -> Unit): Path {
        val site = (ObjectMapper().readTree(File("stubs/sites/classic.json")) as ObjectNode).apply(edit)
        return File.createTempFile("site", ".json").apply { deleteOnExit(); writeText(site.toString()) }.toPath()
    }
}
