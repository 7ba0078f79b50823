/*
 * Turns the response for a content request into a web content view model and appends it to the
 * runner state's item list. The exception is when the content stack's current update is a pop:
 * then the last item is removed instead. Otherwise run converts the response on the IO dispatcher
 * and builds a WebViewViewModel2 from the runner's creator. It then fills in the view model's
 * client, chrome client and toolbar state, and starts an initializer plus a navigation collector.
 * The previous load count is carried over only for a request matching the current one with equal
 * content data.
 */
package app.content

import android.view.ViewGroup
import app.activity.bridge.TordelorContentWebChromeClient
import app.activity.bridge.TordelorWebViewClient
import app.content.navigation.ContentStackUpdate
import app.content.navigation2.ContentRequestHandler
import app.content.navigation2.ContentStackHandler
import app.content.navigation2.ContentViewAttacher
import app.content.navigation2.InternalBrowserControlCollector
import app.content.navigation2.InternalBrowserControlViewModel
import app.content.navigation2.NavigationParentUpdater
import app.content.navigation2.ThemeFlowMapper
import app.content.navigation2.ViewModelWebViewFactory
import app.content.navigation2.WebContentViewModel
import app.content.navigation2.WebViewModelFactory
import app.content.navigation2.WebViewModelInitializer
import app.content.navigation2.WebViewViewModel
import app.content.navigation2.WebViewViewModel2
import app.extensions.AppendToListAction
import app.extensions.RemoveLastAction
import app.extensions.toWebContentData
import app.web.JavascriptBridge
import app.utils.mutate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response

class ContentRequestPipeline(
    private val pipeline: app.content.pipeline.ContentRequestPipeline,
    private val runnerState: WebViewViewModel,
    private val response: Response,
    private val runner: ContentRequestRunner,
    private val requestBlock: suspend ContentRequest.() -> CoroutineScope,
    private val request: ContentRequest,
    private val isActivePipeline: (app.content.pipeline.ContentRequestPipeline) -> Boolean,
    private val updateToolbar: suspend (String?) -> Unit,
    private val getFullScreenViewContainer: () -> ViewGroup?,
) {
    suspend fun run() {
        // On a pop no view model is built, and the response is closed here because its body is
        // never consumed on this path.
        if (pipeline.contentStack.getCurrentUpdate()?.type == ContentStackUpdate.Type.POP) {
            runnerState.items.mutate(RemoveLastAction(runnerState.items))
            response.close()
            return
        }

        // The conversion runs on Dispatchers.IO because reading the response can block, and run
        // suspends until it finishes.
        val webContentData = withContext(Dispatchers.IO) {
            response.toWebContentData()
        }

        val creator = runner.webContentViewModelCreator
        // requestBlock is called with the request as receiver, and the scope it returns owns the
        // new view model's coroutines.
        val scope = request.requestBlock()

        val url = request.renviTro

        val themeFlows = ThemeFlowMapper(creator.siteTheme)

        val webContentNavigationViewModel = InternalBrowserControlViewModel(themeFlows.filterNotNull())

        val viewModel = WebViewViewModel2(
            coroutineScope = scope,
            webContentData = webContentData,
            siteTheme = creator.siteTheme,
            cachedPageUpdates = creator.cachedPageUpdates,
            updatedContentMessageRequests = creator.updatedContentMessageRequests,
            resourceProvider = creator.resourceProvider,
            transientMessageHelper = creator.transientMessageHelper,
            makeNewRequest = ContentStackHandler(creator, pipeline),
            makeDownloadRequest = creator.makeDownloadRequest,
            createJavaScriptWebBridge = ViewModelWebViewFactory(creator),
        )

        // The collector is launched in the creator's scope, not the view model's scope, so its
        // lifetime follows the creator.
        creator.coroutineScope.launch {
            InternalBrowserControlCollector(
                webContentNavigationViewModel,
                viewModel,
                creator,
            ).collect()
        }

        // These observable fields are assigned after construction and before the initializer
        // starts, so it sees them already set.
        viewModel.webContentDataLive.value =
            TordelorWebViewClient(
                pipeline.javaScriptPostInterceptHelper,
                WebViewModelFactory(creator, viewModel),
                ContentRequestHandler(creator, pipeline),
                NavigationParentUpdater(pipeline),
            )
        viewModel.webChromeClient.value =
            TordelorContentWebChromeClient(
                viewModel.coroutineScope,
                creator.resourceProvider,
                creator.activityLifecycleMonitor,
                creator.activityResult,
                ContentViewAttacher(creator, getFullScreenViewContainer),
            )
        viewModel.toolbarState.value = JavascriptBridge(pipeline.javaScriptPostInterceptHelper)
        // The initializer receives isActivePipeline and updateToolbar, so the toolbar callback can
        // depend on whether this pipeline is still the active one.
        WebViewModelInitializer(
            viewModel.coroutineScope,
            viewModel,
            isActivePipeline,
            pipeline,
            updateToolbar,
            webContentNavigationViewModel,
        ).start()
        val webContentViewModel =
            WebContentViewModel(viewModel, webContentNavigationViewModel, url)
        // If we are requested the currently visible page, preserve the current loadCount
        val currentRequest = pipeline.contentStack.getCurrentUpdate()?.currentContentRequest

        // Example: a request of the same class with equal renviTro, requestParams and
        // contentStackManipulation, and equal webContentData in the stored state, keeps the old
        // loadCount. If the data differs, the view model keeps its own initial count. The identity
        // check skips the field comparison.
        val preserveLoadCount = (request === currentRequest ||
                (
                        currentRequest != null
                                && request::class == currentRequest::class
                                && request.renviTro == currentRequest.renviTro
                                && request.requestParams == currentRequest.requestParams
                                && request.contentStackManipulation == currentRequest.contentStackManipulation
                        )) &&
                (webContentData == runner.getContentState(runnerState)?.webContentData)

        if (preserveLoadCount) {
            // Nothing is copied when getContentState or its loadCount is null.
            runner.getContentState(runnerState)?.loadCount?.let {
                webContentViewModel.webViewViewModel.loadCount = it
            }
        }

        // Appending is the last step, so the item is fully wired by the time it reaches the list.
        runnerState.items.mutate(AppendToListAction(runnerState.items, webContentViewModel))
    }
}
