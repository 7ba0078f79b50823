/*
 * Drives a web view screen. The latest WebViewClient's page state becomes currentPage, which feeds
 * the title, the footer navigation and a collector that clears loading. Cached refresh options are
 * filtered to this screen's request URL and exposed as one-shot events and as one-shot URLs, and
 * those URLs also feed the title. Each updated-content message shows a long snackbar whose action
 * calls reload, which rebuilds a ContentRequest through RenviTroImpl. The init block starts two
 * collectors on construction, and both reload and urlHandler require RenviTroCreator to be
 * initialized beforehand.
 */
package app.content.navigation2

import android.webkit.WebChromeClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.activity.bridge.DefaultWebViewNavigation
import app.activity.bridge.TordelorWebViewClient
import app.activity.bridge.PageData
import app.activity.bridge.WebContentData
import app.activity.bridge.WebViewNavigation
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import app.dialogs.OneShot
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.navigation.model.LayoutViewModel
import app.network.page.HttpRequestParams
import app.network.page.PageRefreshOptions
import app.network.page.UpdatedContentMessageRequest
import app.utils.resources.ResourceProvider
import app.snackbar.SnackbarDismisser
import app.snackbar.TransientMessageHelper
import app.theme.SiteTheme
import app.utils.nullIfBlank
import app.utils.asEventLiveData
import app.web.JavascriptBridge
import app.webbridge.handlers.JavaScriptCallbackListener
import app.webbridge.handlers.JavaScriptCallbackPayload
import edu.ksom.webmobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebViewViewModel2(
        val coroutineScope: CoroutineScope,
        val webContentData: WebContentData,
        siteTheme: Flow<SiteTheme>,
        cachedPageUpdates: Flow<PageRefreshOptions>,
        val updatedContentMessageRequests: Flow<UpdatedContentMessageRequest>,
        val resourceProvider: ResourceProvider,
        val transientMessageHelper: TransientMessageHelper,
        val makeNewRequest: (ContentRequest) -> ContentRequestResult,
        val makeDownloadRequest: suspend (ContentRequest) -> Unit,
        val createJavaScriptWebBridge: (WebViewViewModel2) -> JavaScriptCallbackListener
) : LayoutViewModel(R.layout.web_view_view_model) {

    var loadCount = 0
    /**
     * Holds the snackbar last shown for an content update, so reload can dismiss it. Each new
     * update overwrites this field without dismissing the earlier snackbar.
     */
    var transientMessage: SnackbarDismisser? = null
    val webContentDataLive = MutableLiveData<TordelorWebViewClient>()
    val webChromeClient = MutableLiveData<WebChromeClient>()
    val siteTheme: LiveData<SiteTheme> = siteTheme.asLiveData()
    val toolbarState = MutableLiveData<JavascriptBridge>()
    val webBridgeState = MutableLiveData<JavaScriptCallbackPayload>()
    /**
     * switchMap drops the previous client's flow whenever a new client is posted, so only the
     * latest pageStateFlow drives currentPage. Nothing is emitted until webContentDataLive has a
     * value.
     */
    val currentPage: LiveData<PageData?> = webContentDataLive.switchMap { page ->
        page.pageStateFlow.asLiveData()
    }
    /**
     * A null page maps to DefaultWebViewNavigation, so observers always receive a navigation
     * value.
     */
    val footerTheme: LiveData<WebViewNavigation> = currentPage.map {
        it?.webViewNavigation ?: DefaultWebViewNavigation
    }
    /**
     * reload sets this to true; PageLoadCollector hands each new page state to
     * SetLoadingFalseCoroutine.
     */
    val loadingState = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = loadingState

    /**
     * Passes only refresh options whose pageRefreshData.baseUrl equals this screen's
     * webContentData.requestUrl (compared with ==), so updates for other screens are dropped.
     */
    val matchingPageUpdates: Flow<PageRefreshOptions> =

        CachedPageFilter(cachedPageUpdates)

    /**
     * CachedPageFilter is cold, so this LiveData and currentUrl each subscribe to
     * cachedPageUpdates separately while they are active.
     */
    val cachedPageUpdates: LiveData<OneShot<PageRefreshOptions>> =
        matchingPageUpdates.asEventLiveData()

    /**
     * Emits the URL of the refreshed page, the pageRefreshData.baseUrl the
     * filter matched on.
     */
    val currentUrl: LiveData<OneShot<String>> =
            PageUrlFlow(matchingPageUpdates).asEventLiveData()

    /**
     * Both sources write into one MediatorLiveData through NullableStringObserver and
     * StringObserver. They are observed only while title itself has an active observer.
     */
    val title = MediatorLiveData<String?>().apply {
        addSource(currentPage, NullableStringObserver(this))
        addSource(currentUrl, StringObserver(this))
    }

    /**
     * With no replay and no extra buffer, emit suspends until every subscriber has taken the
     * value, and a value emitted with no subscriber is lost.
     */
    val reloadRequests = MutableSharedFlow<Unit>(replay = 0)
    val reloadEvents: LiveData<OneShot<Unit>> = reloadRequests.asEventLiveData()
    val canReload = MutableLiveData(true)

    init {
        // Both collectors run for as long as coroutineScope does, and nothing in this class
        // cancels them.
        coroutineScope.launch {

            currentPage.asFlow().collect(PageLoadCollector())

        }
        coroutineScope.launch {

            updatedContentMessageRequests.collect(UpdatedContentCollector())
        }
    }

    /**
     * The URL comes from the current page, passed through nullIfBlank, and falls back to
     * webContentData.requestUrl when that yields null. If both are null, the method returns
     * without making a request.
     */
    fun reload() {
        loadingState.value = true
        transientMessage?.dismiss()

        val url =
                currentPage.value?.url.nullIfBlank()
                        ?: webContentData.requestUrl

        // Throws after loadingState is set and the message dismissed, so callers must init
        // RenviTroCreator first.
        if (!RenviTroCreator.isInitialized) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }

        val request =
                url
                        ?.let { requestUrl ->
                            RenviTroImpl(
                                    requestUrl,
                                    RenviTroCreator.getAppUrl,
                                    RenviTroCreator.getBaseUrl,
                                    RenviTroCreator.getApplicationId
                            ).let {
                                // Each reload gets a fresh bridge from createJavaScriptWebBridge
                                // bound to this view model, and the ContentRequestResult returned
                                // by makeNewRequest is not kept.
                                ContentRequest(
                                        renviTro = it,
                                        requestParams = HttpRequestParams(
                                                requestUrl = requestUrl
                                        ),
                                        javaScriptWebBridge = createJavaScriptWebBridge(
                                                this@WebViewViewModel2
                                        )
                                )
                            }
                        }
                        ?: return

        makeNewRequest(request)
    }

    /**
     * Link handler: URLs whose RenviTroImpl has no module are ignored; otherwise a download request
     * is started. Its request params carry the module, not the full URL.
     */
    val urlHandler = { url: String ->

        if (!RenviTroCreator.isInitialized) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }

        RenviTroImpl(
                url,
                RenviTroCreator.getAppUrl,
                RenviTroCreator.getBaseUrl,
                RenviTroCreator.getApplicationId
        )
                .let {
                    val module = it.module
                    if (module == null) {
                        null
                    } else {
                        ContentRequest(
                                renviTro = it,
                                requestParams = HttpRequestParams(
                                        requestUrl = module
                                )
                        )
                    }
                }
                ?.also {

                    // The download runs in coroutineScope, so urlHandler returns Unit immediately.
                    // A failure in makeDownloadRequest reaches that scope, not the caller of
                    // urlHandler.
                    coroutineScope.launch {
                        makeDownloadRequest(it)
                    }
                }
        Unit

    }

    /**
     * Each page state, including null, is handed to SetLoadingFalseCoroutine on Dispatchers.Main.
     * emit suspends until that call finishes, so page states are handled one at a time and in
     * order.
     */
    private inner class PageLoadCollector :
            FlowCollector<PageData?> {

        override suspend fun emit(value: PageData?) {

            withContext(Dispatchers.Main) {
                SetLoadingFalseCoroutine(value, this@WebViewViewModel2)()
            }

        }
    }

    private inner class UpdatedContentCollector :
            FlowCollector<UpdatedContentMessageRequest> {

        override suspend fun emit(value: UpdatedContentMessageRequest) {
            handleUpdate(value)
        }

        private suspend fun handleUpdate(
                value: UpdatedContentMessageRequest
        ) {
            // Every update shows the same long snackbar with the updateScreen text. Its action is
            // labelled with the reload string and calls reload through a function reference.
            val action = TransientMessageHelper.Action(
                    message = resourceProvider.getString(R.string.reload),
                    execute = ::reload
            )

            // Keeping the dismisser lets reload close this snackbar before it starts the new
            // request.
            transientMessage = transientMessageHelper.show(
                    TransientMessageHelper.Config(
                            message = resourceProvider.getString(R.string.updateScreen),
                            length = TransientMessageHelper.Length.Long,
                            action = action
                    )
            )
        }
    }

    /**
     * A hand-written filtering flow: each collect call subscribes to upstream again and forwards
     * values through CachedPageFilterCollector.
     */
    private inner class CachedPageFilter(
            private val upstream: Flow<PageRefreshOptions>
    ) : Flow<PageRefreshOptions> {

        override suspend fun collect(
                collector: FlowCollector<PageRefreshOptions>
        ) {

            upstream.collect(
                    CachedPageFilterCollector(collector)
            )
        }

        private inner class CachedPageFilterCollector(
                private val downstream: FlowCollector<PageRefreshOptions>
        ) : FlowCollector<PageRefreshOptions> {

            override suspend fun emit(
                    value: PageRefreshOptions
            ) {
                // Matching is exact equality. For example, with requestUrl "a/x", an option with
                // baseUrl "a/x" passes, but one with "a/x/" is dropped.
                if (value.pageRefreshData.baseUrl ==
                        webContentData.requestUrl
                ) {
                    downstream.emit(value)
                }
            }
        }
    }

    /**
     * Its upstream is the already filtered flow, so every URL it emits equals
     * webContentData.requestUrl.
     */
    private inner class PageUrlFlow(
            private val upstream: Flow<PageRefreshOptions>
    ) : Flow<String> {

        override suspend fun collect(
                collector: FlowCollector<String>
        ) {
            upstream.collect(
                    PageUrlCollector(collector)
            )
        }

        private inner class PageUrlCollector(
                private val downstream: FlowCollector<String>
        ) : FlowCollector<PageRefreshOptions> {

            override suspend fun emit(
                    value: PageRefreshOptions
            ) {
                downstream.emit(value.pageRefreshData.baseUrl)
            }
        }
    }
}
