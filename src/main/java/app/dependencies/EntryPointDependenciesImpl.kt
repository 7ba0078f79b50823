/*
 * Builds and holds the app's shared objects: a process-wide coroutine scope, the API sequencer,
 * the tab stack and modal presenters, the toolbar and navigation view models, the login handlers
 * and the app lock. Most members are lazy, so reading one builds the chain it depends on. For
 * example, reading contentRepository builds the sequencer, the tab stack, the pipeline controller
 * and both modal presenters. Shared flows connect the pieces: loginUrl and loginApiResponse carry
 * sign-ins and new requests to the sequencer, pageStateChanges carries page-state announcements
 * from the bridge handlers, and activityFlow carries activity results to their waiters. onAppStart
 * sets LoginTokenHandler's static hooks and builds the lock UI and the plugin-result handler,
 * which in turn build the sequencer.
 */
package app.dependencies

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import api.sequencer.ApiBase
import api.sequencer.ApiRequester
import api.sequencer.ApiSequencer
import api.sequencer.SettingsCache
import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.activity.bridge.ActivityBridge
import app.content.AppLinkHandler
import app.content.ConnectivityMessageViewModel
import app.content.CompositeCondition
import app.content.ContentCondition
import app.content.ContentFlowMapper
import app.content.ContentNameFlow
import app.content.ContentInitializer
import app.content.ContentPipelineController
import app.content.ContentRequest
import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper
import app.content.NavigationUrlHandler
import g.a.i.requesthandler.CompositeContentRequestHandler
import g.a.i.requesthandler.ContentRequestHandler
import app.content.ContentRequestRunner
import app.content.IntFlowMapper
import app.content.InteropChecker
import app.content.MultiContentManager
import app.content.PipelineHost
import app.content.PipelineState
import app.content.ToolbarImageFunction
import app.content.ToolbarImageUrlsFunction
import app.content.error.ContentRequestErrorHandler
import app.content.modal.ModalContentPresenter
import app.content.navigation.ContentStack
import app.content.navigation2.NavigationMenuViewModel
import app.content.navigation2.ScreenViewModel
import app.content.navigation2.TabbedContentViewModel
import app.content.navigation2.WebViewDependencies
import app.content.pipeline.ContentRequestPipelineCreator
import app.content.renvitro.RenviTroContentRequestHandlerDefaultFactory
import app.core.content.requesthandler.kgobridge.ConsoleKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.JavaScriptKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.NavigationKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.PageReadyKgoBridgeContentRequestHandler
import app.core.content.requesthandler.kgobridge.PageStateChangeKgoBridgeContentRequestHandler
import app.cookies.CookieManagerCookieJarAdapter
import app.diagnostics.DeviceMetadataRepository
import app.location2.BestServiceLocationProvider
import app.location2.LocationSwitchDialogHandler
import app.location2.PermissionLocationProvider
import app.lock.AppLockRepository2
import app.lock.AppLockUi
import app.lock.LockTimeoutScheduler
import app.login.CookieLoginRequestStateFlow
import app.login.ExplicitLogoutCommand
import app.login.LoginHandlerDependencies
import app.login.LoginRequestStateFlow
import app.login.LoginTokenHandler
import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import app.login.params.CancelLoginParamsHandler
import app.login.params.CompositeLoginParamsHandler
import app.login.params.LoginParamsHandler
import app.login.params.LoginRequestParamsHandler
import app.login.params.LogoutLoginParamsHandler
import app.nav.BottomNavigationViewModel
import app.nav.BottomTabViewModel
import app.nav2.PluginResultHandler
import app.nav2.PluginResultService
import app.navigation.ToolbarViewModel
import app.navigation.model.LayoutViewModel
import app.network.page.HttpHelper
import app.network.page.LaunchUrlStore
import app.network.page.PageFetcher
import app.network.page.PageRefreshOptions
import app.network.page.RefreshHeaderCallbacks
import app.network.page.UpdatedContentMessageRequest
import app.notify.CommunicateTokenProvider
import app.preferences.AppPreferences
import app.presenter.usermenu.UserMenuContentRouter
import app.presenter.usermenu.UserMenuDependencies
import app.renvitro.MutableRenviTro
import app.snackbar.TransientMessageHelper
import app.utils.resources.ResourceProvider
import app.webcontent.handlers.DataUrlSchemeContentRequestHandler
import app.webcontent.handlers.DefaultUrlSchemeContentRequestHandler
import app.webcontent.handlers.KgoNativeUrlSchemeContentRequestHandler
import app.webcontent.handlers.PluginHttpUrlSchemeContentRequestHandler
import app.webcontent.handlers.WebCalUrlSchemeContentRequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch
import network.NetworkStatus
import network.NetworkStatusFlow.collectStatus
import welbemex.tordelor.application.TordelorApplication

/** The name the dependencies' own function objects use for this class. */
typealias EntryPointDependencies2 = EntryPointDependenciesImpl

/**
 * The app's dependency graph, created once by [DependenciesHolder]. Every piece is built on first use,
 * from the small function objects of this package and the content, login and lock pieces.
 */
class EntryPointDependenciesImpl(private val application: TordelorApplication) : EntryPointDependencies {

    /**
     * The application context, so nothing built here holds an activity; applicationContext below
     * is the same object under a second name.
     */
    val appContext: Context = application.applicationContext
    val applicationContext: Context get() = appContext

    /** Lives as long as the process; one failing child does not cancel the others. */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * One ResourceProvider, shared by the connectivity messages, the sequencer, the pipelines and
     * the user menu.
     */
    val resourceProvider = ResourceProvider(appContext)

    /**
     * The manifest's application meta-data, read once. An app without any gets an empty Bundle, so
     * the metadata repository and LaunchUrlStore receive a non-null one.
     */
    private val metaData by lazy {
        appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
            ?: android.os.Bundle()
    }

    // ---- activity lifecycle and results
    override val activityProvider = ActivityLifecycleMonitor()
    /**
     * Holds the latest activity result or null; startupEvents below resets it to null whenever a
     * new wait subscribes.
     */
    override val activityFlow = MutableStateFlow<ActivityResult?>(null)
    /**
     * The activity results that web content and the location provider wait for: each wait clears the last
     * one as it starts, so it takes only a result delivered after it started (an equal one included).
     */
    val startupEvents: Flow<ActivityResult> = activityFlow.onSubscription { activityFlow.value = null }.filterNotNull()
    /**
     * Waits through the lifecycle monitor for the current activity and casts it, so the screens
     * that use it must be AppCompatActivity subclasses or the cast throws.
     */
    private val getActivity: suspend () -> androidx.appcompat.app.AppCompatActivity = {
        GetActivityFunction(activityProvider)() as androidx.appcompat.app.AppCompatActivity
    }

    // ---- preferences, device metadata, site
    override val analytics by lazy { DeviceMetadataRepository(DefaultPreferencesProvider(this), metaData) }
    /**
     * The site-URL store, built from the manifest meta-data and the app preferences; siteSwitch is
     * just another getter for it.
     */
    override val networkClient by lazy { LaunchUrlStore(metaData, AppPreferences.getAppPreferences()) }
    val siteSwitch get() = networkClient

    // ---- network status
    val networkStatusFlow: Flow<NetworkStatus> = callbackFlow { collectStatus(appContext) }
        .shareIn(coroutineScope, SharingStarted.WhileSubscribed(), 1)
    /**
     * Connectivity messages come from networkStatusFlow above. That flow shares one status
     * callback among its collectors, replays the last status to a new collector, and stops the
     * callback when no collectors are left.
     */
    override val dataStore by lazy { ConnectivityMessageViewModel(networkStatusFlow, resourceProvider, coroutineScope) }

    // ---- login and site state
    val loginUrl = MutableStateFlow<LoginUrlWithOptionalOverriddenReturnUrl?>(null)
    /**
     * Has no replay or buffer, so values emitted while nothing collects are dropped. The sequencer
     * keeps only the ApiBase values, through filterIsInstance below.
     */
    val loginApiResponse = MutableSharedFlow<Any>()
    /**
     * Both legacy flows go to WebViewDependencies; because they have no replay, a page that
     * subscribes later misses earlier events.
     */
    val legacyPageStateEvents = MutableSharedFlow<PageRefreshOptions>()
    val legacyPageEvents = MutableSharedFlow<UpdatedContentMessageRequest>()
    /**
     * The cookie-jar adapter object itself, which clearSession also uses.
     */
    val legacyPageState get() = CookieManagerCookieJarAdapter

    /**
     * One PageFetcher, shared by the sequencer's ApiRequester and the content request runner.
     */
    private val pageFetcher by lazy { PageFetcher() }
    /**
     * Feeds the sequencer's token lambda, which calls TokenReference on this provider each time
     * the lambda runs.
     */
    private val communicateTokenProvider by lazy {
        CommunicateTokenProvider(ApplicationProvider(application), getActivity, AppPreferencesProvider)
    }
    /**
     * The location provider, built on first use (the location repositories read it through value): Play Services',
     * or the LocationManager's where Play Services is missing or fails.
     */
    val locationProviderLazy = lazy { PermissionLocationProvider(BestServiceLocationProvider(appContext, activityProvider, startupEvents), getActivity) }

    /**
     * Building the sequencer also builds the location provider and the error handler, and reads
     * pageStateChanges. That property is declared further down but is set during construction. No
     * initializer in this class reads stateHolder, so pageStateChanges is already set by the time
     * the sequencer is built.
     */
    override val stateHolder: ApiSequencer by lazy {
        ApiSequencer(
            appContext,
            coroutineScope,
            resourceProvider,
            ApiRequester(pageFetcher),
            locationProviderLazy.value,
            networkClient,
            loginUrl,
            loginApiResponse.filterIsInstance<ApiBase>(),
            pageStateChanges,
            LocationRepositoryFactory(this),
            contentRequestErrorHandler,
            { SettingsCache(AppPreferencesProvider) },
            InternetCheckReference(this),
            { TokenReference(communicateTokenProvider)() as String? },
        )
    }
    /**
     * Reading preferences builds the whole sequencer; onAppStart does this through appLockUi.
     */
    override val preferences by lazy { InteropChecker(stateHolder) }
    /**
     * The sequencer under a Java-style getter name.
     */
    fun getService() = stateHolder

    // ---- content pipelines
    private val transientMessageHelper by lazy { TransientMessageHelper(getActivity, null) }
    /**
     * One error handler, shared by the sequencer, the request runner, both modal presenters and
     * the pipeline controller.
     */
    private val contentRequestErrorHandler by lazy { ContentRequestErrorHandler(resourceProvider, getActivity) }
    /**
     * Used both for content downloads, through StartDownloadFunction, and by the RenviTro handler
     * factory.
     */
    private val pipelineHost by lazy { PipelineHost(appContext, coroutineScope, transientMessageHelper, getActivity) }
    /**
     * Building this sets HttpHelper.pageInterceptor.viewModel as a side effect. The refresh
     * callbacks are therefore installed only once something first reads webViewDependencies.
     */
    private val webViewDependencies by lazy {
        // A cached page's background refresh reaches these screens: a notice of new content, or the content itself.
        HttpHelper.pageInterceptor.viewModel = RefreshHeaderCallbacks(
            { coroutineScope.launch { SyncJobCoroutine(this@EntryPointDependenciesImpl, it)() } },
            { coroutineScope.launch { ScreenStateCoroutine(this@EntryPointDependenciesImpl, it)() } })
        WebViewDependencies(
            coroutineScope, resourceProvider, activityProvider, startupEvents, transientMessageHelper,
            siteTheme, legacyPageStateEvents, legacyPageEvents, UrlOpenReference(app.content.ActivityProvider(coroutineScope, getActivity)),
            WebContentCreator(this), ContentLoadContinuation(this)
        )
    }
    /**
     * Runs content requests; reading it is what first builds webViewDependencies and installs the
     * refresh callbacks.
     */
    val appContentFlow by lazy {
        ContentRequestRunner(
            coroutineScope, resourceProvider, pageFetcher, transientMessageHelper, webViewDependencies,
            contentRequestErrorHandler, StartDownloadFunction(pipelineHost)
        )
    }
    /**
     * One creator shared by the tab stack and both modal presenters; each stack's loaders come
     * from this class's function objects.
     */
    private val pipelineCreator by lazy {
        ContentRequestPipelineCreator(coroutineScope, ContentStackCreator(this), ContentStackLoader(this), ContentStackLoaderNoShow(this))
    }
    /** Java sees it as getContentStack(), the function below. */
    @get:JvmName("contentStackValue")
    val contentStack by lazy { MultiContentManager(coroutineScope, pipelineCreator) }
    /**
     * The property getters are renamed with JvmName because a plain getter would have the same JVM
     * signature as getContentStack() and getPrimaryContent(), and the declarations would clash.
     */
    fun getContentStack() = contentStack
    @get:JvmName("primaryContentValue")
    val primaryContent by lazy {
        ModalContentPresenter(coroutineScope, siteTheme, contentRequestErrorHandler, getActivity, pipelineCreator, appContentFlow)
    }
    fun getPrimaryContent() = primaryContent
    /**
     * Built with the same arguments as primaryContent but as a separate presenter instance; only
     * contentRepository and the user menu router read it.
     */
    private val loginContent by lazy {
        ModalContentPresenter(coroutineScope, siteTheme, contentRequestErrorHandler, getActivity, pipelineCreator, appContentFlow)
    }

    /** The page-state changes that pages announce through the bridge; the sequencer reads them. */
    val pageStateChanges = MutableSharedFlow<MutableRenviTro>(replay = 1)

    /**
     * The request handlers of a content stack, and the helper that intercepts its form posts: the
     * bridge commands first, then the link types, then the URL schemes (anything else opens outside).
     */
    fun createContentPresenter(contentStack: ContentStack, show: ((ContentRequest) -> Unit)?): ContentRequestHandlerAndJavaScriptPostInterceptHelper {
        // One NavigationUrlHandler per content stack. It is shared with each handler that
        // webContent builds and is returned alongside the composite.
        val postInterceptHelper = NavigationUrlHandler()
        // A factory, not a handler: the RenviTro factory receives the lambda itself, and the list
        // below calls it once. Each call makes a new handler over the same stack and helper.
        val webContent = { ContentViewModelFactory(contentStack, postInterceptHelper)() as ContentRequestHandler }
        // Reading stateHolder.sitesState and appLock here builds the sequencer and the login
        // handlers if they aren't built yet. The native-scheme lambda wipes the app's data through
        // ActivityManager.clearApplicationUserData.
        val handlers = listOf(
            ConsoleKgoBridgeContentRequestHandler(),
            NavigationKgoBridgeContentRequestHandler { contentStack.isAvailable() },
            PageReadyKgoBridgeContentRequestHandler(),
            PageStateChangeKgoBridgeContentRequestHandler(coroutineScope, pageStateChanges),
            JavaScriptKgoBridgeContentRequestHandler(coroutineScope, getActivity),
        ) + RenviTroContentRequestHandlerDefaultFactory(
            coroutineScope, appContext, appLock, networkClient, stateHolder.sitesState, activityProvider, pipelineHost,
            webContent, show
        ).createContentRequestHandlers() + listOf(
            DataUrlSchemeContentRequestHandler(),
            WebCalUrlSchemeContentRequestHandler(appContext),
            KgoNativeUrlSchemeContentRequestHandler { appContext.getSystemService(ActivityManager::class.java)!!.clearApplicationUserData() },
            PluginHttpUrlSchemeContentRequestHandler(coroutineScope, getActivity),
            webContent(),
            DefaultUrlSchemeContentRequestHandler(appContext),
        )
        return ContentRequestHandlerAndJavaScriptPostInterceptHelper(CompositeContentRequestHandler(handlers), postInterceptHelper)
    }

    /**
     * Combines the tab stack's state, the tabbed view model, the navigation menu and the
     * connectivity refresh channel, so reading it also builds dataStore and contentStack.
     */
    private val pipelineController by lazy {
        ContentPipelineController(
            coroutineScope, contentStack.stateFlow, tabbedContentViewModel, NavigationMenuStateProvider(this),
            dataStore.refreshChannel, activityProvider, appContentFlow, contentRequestErrorHandler
        )
    }
    /** Back closes a page's full-screen view first, then goes back in the active tab. */
    override val syncManager: ContentCondition by lazy { CompositeCondition(arrayOf(pipelineController, contentStack)) }
    /**
     * Reads the sequencer's hello state cast to StateFlow<HelloApiResponse>, and reaches the tab
     * stack through the add and active-index references.
     */
    override val downloadManager by lazy {
        AppLinkHandler(coroutineScope, stateHolder.helloState as kotlinx.coroutines.flow.StateFlow<api.sequencer.HelloApiResponse>,
            PipelineAddReference(contentStack), ActiveIndexUpdateReference(contentStack))
    }
    /**
     * The request's HTTP params are built from the renviTro's own module, and the request joins
     * the active tab.
     */
    fun openRenviTro(renviTro: MutableRenviTro) = contentStack.addRequestToActiveTab(
        ContentRequest(renviTro, app.network.page.HttpRequestParams(renviTro.module))
    )

    // ---- themes and view models
    val siteTheme by lazy { SiteThemeFlow(stateHolder.siteConfigState).filterNotNull() }
    /**
     * Takes siteTheme, which reads the sequencer's site config, so building the tabbed view model
     * also builds the sequencer.
     */
    private val tabbedContentViewModel by lazy { TabbedContentViewModel(siteTheme) }
    /**
     * The menu items come from the sequencer and its theme from NavigationMenuFlow with nulls
     * dropped; picking an item goes through RenviTroOpener.
     */
    private val navigationMenuViewModel by lazy {
        NavigationMenuViewModel(stateHolder.navigationMenu, NavigationMenuFlow(siteTheme).filterNotNull(), RenviTroOpener(this))
    }
    /** The toolbar's logo: the active tab's navbar image, or the site config's one where there are no tabs. */
    private val toolbarImage by lazy {
        // combine waits until both flows have emitted once, then re-emits on each change, so no
        // image list exists before both the hello state and the site config have arrived.
        val images = combine(ContentFlowMapper(stateHolder.helloState), ContentNameFlow(stateHolder.siteConfigState)) { tabs, image ->
            ToolbarImageUrlsFunction()(tabs, image)
        }
        // The tab stack's active index picks among the URLs, and the result is cast to a nullable
        // MutableRenviTro for the toolbar.
        combine(IntFlowMapper(contentStack.stateFlow), images) { index, urls -> ToolbarImageFunction()(index, urls) as MutableRenviTro? }
    }
    /**
     * One ToolbarViewModel, marked busy when it is created. toolbarViewModel below reads the
     * flow's current value on each access, so any value set later is what later reads see.
     */
    val toolbarViewModelFlow by lazy {
        MutableStateFlow(ToolbarViewModel(siteTheme.map { it.topNavigationBarTheme }, navigationMenuViewModel.menuState, toolbarImage).apply {
            busy.set(true)
        })
    }
    override val toolbarViewModel get() = toolbarViewModelFlow.value
    /**
     * Starts with no items and is fed by the theme flow with nulls dropped.
     */
    private val bottomNavigationViewModel by lazy { BottomNavigationViewModel(emptyList(), BottomNavFlowMapper(siteTheme).filterNotNull()) }
    /**
     * A tab whose drawable lookup returns null gets 0, which Android never uses as a resource id.
     */
    private val bottomTabViewModel by lazy { BottomTabViewModel(bottomNavigationViewModel) { DrawableIdLookup(this)(it) ?: 0 } }
    private val screenViewModel by lazy { ScreenViewModel() }
    /** The screen's view model, bound as the content activity's layout variable. */
    override val notifications: LayoutViewModel get() = screenViewModel

    // ---- login, app lock, plugins
    private val loginHandlerDependencies by lazy {
        // Built on the global preferences, unlike the site store, which uses the app preferences.
        LoginHandlerDependencies(appContext, coroutineScope, AppPreferences.getGlobalPreferences(), getActivity)
    }
    /**
     * One lock repository, shared by the lock UI, the timeout scheduler and LoginTokenHandler's
     * lambda in onAppStart.
     */
    private val appLockRepository by lazy { AppLockRepository2(GlobalPreferencesProvider) }
    /**
     * Four handlers in this order: login or logout, login request, logout, then cancel.
     * LoginUrlSetter and ShowContentDetailFunction connect them to the login URL flow and to
     * content.
     */
    override val appLock: LoginParamsHandler by lazy {
        CompositeLoginParamsHandler(
            listOf(
                app.login.params.LoginOrLogoutParamsHandler(appContext, LoginUrlSetter(this)),
                LoginRequestParamsHandler(appContext, ShowContentDetailFunction(this)),
                LogoutLoginParamsHandler(GlobalPreferencesProvider),
                CancelLoginParamsHandler(),
            )
        )
    }
    /**
     * Authorities without a stored logout API are skipped by the ?.let. After all the others are
     * sent, SignOutReloadCoroutine is invoked once.
     */
    private val appLockUi by lazy {
        // The lock's Sign out sends each authority's stored logout token API through the login URL flow, as the newer
        // screens' biometric fallback does, so the app's login state and menus follow.
        AppLockUi(appContext, coroutineScope, appLockRepository, activityProvider, preferences,
            { authorities -> authorities.forEach { ExplicitLogoutCommand().getLogoutApiUrl(it)?.let { url -> LoginUrlSetter(this)(url, null) } }; SignOutReloadCoroutine(this)() }, RefreshDataAction(this))
    }
    /**
     * Holds plugin results; it is exposed as locationProvider and its resultFlow is given to
     * PluginResultHandler in onAppStart.
     */
    private val pluginResultService by lazy { PluginResultService(coroutineScope) }
    override val locationProvider get() = pluginResultService

    /**
     * Building the repository also starts one LocationSwitchDialogHandler; because the property is
     * lazy, that happens once no matter how often it is read.
     */
    override val contentRepository by lazy {
        ContentInitializer(
            coroutineScope, stateHolder, contentStack, pipelineController, primaryContent, loginContent,
            // Busy from a sign-in request until its answer.
            merge(LoginRequestStateFlow(loginUrl.filterNotNull()), CookieLoginRequestStateFlow(stateHolder.loginState.filterNotNull())),
            LoginUrlFlow(loginUrl), loginHandlerDependencies, networkClient, siteTheme,
            UserMenuDependencies(
                coroutineScope, resourceProvider, getActivity,
                MenuLinkClickReference(UserMenuContentRouter(appContext, PipelineShowReference(primaryContent),
                    PipelineShowReference(loginContent), PipelineIndexAddReference(contentStack))),
                CurrentLocationLambda(this) as () -> app.theme.UserMenuTheme?, RenviTroOpener(this)
            ),
            screenViewModel, tabbedContentViewModel, bottomNavigationViewModel, bottomTabViewModel,
            navigationMenuViewModel, ContentStackFactory(this)
        ).also {
            // On the content screen, a dialog for each locate-site prompt (the sequencer's shared state, so no second
            // request): its buttons open a page in the active tab or send a hello or locate-site request
            // (loginApiResponse is the sequencer's new requests).
            LocationSwitchDialogHandler(coroutineScope, stateHolder.locateSiteState.filterNotNull(), getActivity,
                { contentStack.addRequestToActiveTab(it) },
                { coroutineScope.launch { LocationDialogCoroutine(this@EntryPointDependenciesImpl, it)() } })
        }
    }

    /**
     * The three hooks are set before initialized becomes true, so code that checks initialized
     * finds them already set.
     */
    override fun onAppStart() {
        LoginTokenHandler.getGlobalPreferences = GlobalPreferencesLookup
        LoginTokenHandler.getAppLockRepository = { appLockRepository }
        LoginTokenHandler.coroutineScope = coroutineScope
        LoginTokenHandler.initialized = true
        // Constructed only for its effect; the instance isn't kept.
        LockTimeoutScheduler(activityProvider, appLockRepository)
        // Reading the lazy property builds the lock UI, and with it preferences and the sequencer.
        appLockUi
        // Connects pluginResultService's result flow to content display through the two show
        // functions.
        PluginResultHandler(coroutineScope, activityProvider, Modo4Reference(preferences),
            ShowContentFunction(this), ShowContentDetailFunction(this)).init(pluginResultService.resultFlow)
    }

    override fun clearSession() {
        CookieManagerCookieJarAdapter.clearSession(null)
    }
}
