package app.content.pipeline

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import api.sequencer.SitesApiResponse
import app.activity.ActivityLifecycleMonitor
import app.content.ContentRequest
import app.content.NavigationUrlHandler
import app.content.PipelineHost
import app.content.navigation.ContentStack
import app.content.navigation.DefaultNavigationParentIndexer
import app.content.navigation.CustomNavigationParentIndexer
import app.content.renvitro.AppSwitchRenviTroContentRequestHandler
import app.content.renvitro.ExternalBrowserRenviTroContentRequestHandler
import app.content.renvitro.RenviTroContentRequestHandlerDefaultFactory
import app.content.renvitro.SiteSwitchRenviTroContentRequestHandler
import app.core.content.requesthandler.kgobridge.ConsoleKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.JavaScriptKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.NavigationKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.PageReadyKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.PageStateChangeKgoBridgeContentRequestHandler
import app.core.content.requesthandler.renvitro.login.CompositeContentRequestHandler as LoginHandlers
import app.login.params.LoginParams
import app.login.params.LoginParamsHandler
import app.network.page.HttpRequestParams
import app.network.page.LaunchUrlStore
import app.renvitro.RenviTroCreator
import app.snackbar.TransientMessageHelper
import app.webcontent.handlers.DataUrlSchemeContentRequestHandler
import app.webcontent.handlers.DefaultUrlSchemeContentRequestHandler
import app.webcontent.handlers.KgoNativeUrlSchemeContentRequestHandler
import app.webcontent.handlers.PluginHttpUrlSchemeContentRequestHandler
import app.webcontent.handlers.WebCalUrlSchemeContentRequestHandler
import app.webcontent.handlers.WebContentHttpUrlSchemeContentRequestHandler
import g.a.i.requesthandler.CompositeContentRequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tordelor.site.TordelorSite

@RunWith(RobolectricTestRunner::class)
class ContentRoutingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Unconfined runs anything the handlers launch right away on the calling thread.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined + Job())
    /**
     * Throws if called, so picking a handler must not need the activity.
     */
    private val activity: suspend () -> AppCompatActivity = { error("no activity") }

    /** The handler chain as the dependency root assembles it for a tab: bridge, login and link types, then schemes. */
    private fun chain(): CompositeContentRequestHandler {
        // These globals must be set before any RenviTroCreator.create call, including those the
        // test makes.
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9/" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9/app/" }
        // The package name serves as the app id, and the login URL tested below uses it as its
        // scheme.
        RenviTroCreator.getApplicationId = { app.packageName }
        // The manifest meta-data feeds LaunchUrlStore together with a private preferences file.
        val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // This one stack is shared by every web content handler the supplier builds.
        val stack = ContentStack(scope) { DefaultNavigationParentIndexer(CustomNavigationParentIndexer()) }
        val helper = NavigationUrlHandler()
        // A supplier rather than one instance: it is passed to the RenviTro factory and called
        // again for the chain's own web content handler.
        val webContent = { WebContentHttpUrlSchemeContentRequestHandler(stack, helper) }
        // Accepts every login parameter set and ignores it.
        val loginParams = object : LoginParamsHandler {
            override fun canHandle(loginParams: LoginParams) = true
            override fun handle(loginParams: LoginParams) {}
        }
        // Holds one known site, "north". A site switch to that id goes to the site-switch handler,
        // while the unknown "south" falls through to the default scheme handler.
        val sites = MutableStateFlow<SitesApiResponse?>(SitesApiResponse(mutableListOf(TordelorSite("north", "North", null, "http://127.0.0.1:9/north/", null)), mutableListOf()))
        val factory = RenviTroContentRequestHandlerDefaultFactory(
            scope, app, loginParams, LaunchUrlStore(metaData, app.getSharedPreferences("routing", Context.MODE_PRIVATE)), sites,
            ActivityLifecycleMonitor(), PipelineHost(app, scope, TransientMessageHelper(activity, null), activity), webContent, {},
        )
        // Five kgobridge handlers, then the factory's handlers, then the URL scheme handlers, with
        // the default scheme handler last.
        return CompositeContentRequestHandler(
            listOf(ConsoleKgoBridgeContentRequestHandler(), NavigationKgoBridgeContentRequestHandler {}, PageReadyKgoBridgeContentRequestHandler(),
                PageStateChangeKgoBridgeContentRequestHandler(scope, MutableSharedFlow()), JavaScriptKgoBridgeContentRequestHandler(scope, activity)) +
                factory.createContentRequestHandlers() +
                listOf(DataUrlSchemeContentRequestHandler(), WebCalUrlSchemeContentRequestHandler(app), KgoNativeUrlSchemeContentRequestHandler {},
                    PluginHttpUrlSchemeContentRequestHandler(scope, activity), webContent(), DefaultUrlSchemeContentRequestHandler(app))
        )
    }

    @Test
    fun eachKindOfLinkGoesToItsHandler() {
        val chain = chain()
        // The not-null assertion means a URL that no handler claims fails with an exception rather
        // than a class mismatch.
        fun takerOf(url: String) = chain.findHandler(ContentRequest(RenviTroCreator.create(url)!!, HttpRequestParams(url)))!!::class
        assertEquals(WebContentHttpUrlSchemeContentRequestHandler::class, takerOf("http://127.0.0.1:9/app/news"))
        // An https link off the app's base goes to the external-browser handler because of the
        // _renvitro_externalbrowser flag.
        assertEquals(ExternalBrowserRenviTroContentRequestHandler::class, takerOf("https://example.org/?_renvitro_externalbrowser=1"))
        assertEquals(ConsoleKgoBridgeContentRequestHandler::class, takerOf("kgobridge://console/log?message=hi"))
        assertEquals(DataUrlSchemeContentRequestHandler::class, takerOf("data:text/plain,hi"))
        assertEquals(WebCalUrlSchemeContentRequestHandler::class, takerOf("webcal://127.0.0.1:9/app/events.ics"))
        assertEquals(KgoNativeUrlSchemeContentRequestHandler::class, takerOf("kgonative://resetserver"))
        // The scheme is the package name, matching the application id set in chain().
        assertEquals(LoginHandlers::class, takerOf("${app.packageName}://login?_kgologin_action=login"))
        assertEquals(AppSwitchRenviTroContentRequestHandler::class, takerOf("kgo://app/other"))
        assertEquals(SiteSwitchRenviTroContentRequestHandler::class, takerOf("kgo://site?_renvitro_siteswitch=north"))
        assertEquals(DefaultUrlSchemeContentRequestHandler::class, takerOf("kgo://site?_renvitro_siteswitch=south"))
    }
}
