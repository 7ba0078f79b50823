/*
 * Fetches a content request while a progress message is shown, then decides from the response what
 * to do with it. The request goes to the download callback, is replaced by a new request from the
 * Location header and passed to the pipeline intake, opens an error dialog, or is pushed onto the
 * content stack before a fresh pipeline run starts. runContentRequest returns true when one of
 * these paths took the response and false otherwise. Work launched here runs in a scope built from
 * the caller's context with the main dispatcher swapped in.
 */
package app.content

import android.view.ViewGroup
import app.content.error.ContentRequestErrorHandler
import app.content.navigation.ContentStack
import app.content.navigation2.WebContentViewModel
import app.content.navigation2.WebViewDependencies
import app.content.navigation2.WebViewViewModel
import app.content.navigation2.WebViewViewModel2
import app.content.pipeline.ContentRequestPipeline
import app.extensions.contentType
import app.renvitro.RenviTroCreator
import app.network.page.HttpRequestParams
import app.network.page.PageFetcher
import app.snackbar.TransientMessageHelper
import app.utils.resources.ResourceProvider
import app.utils.isCalendarContentType
import app.utils.needsExternalHandling
import edu.ksom.webmobile.R
import okhttp3.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val HTTP_INTERNAL_RELOAD_HOME = 603
const val HTTP_MOBILE_INTERNAL_POST_DIALOG_DOWNLOAD = 600
const val HTTP_MOBILE_INTERNAL_POST_DIALOG_ERROR = 601

class ContentRequestRunner(
    coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    private val httpRequestRunner: PageFetcher,
    private val transientMessageHelper: TransientMessageHelper,
    internal val webContentViewModelCreator: WebViewDependencies,
    private val contentRequestErrorHandler: ContentRequestErrorHandler,
    private val downloadContent: (ContentRequest, Response) -> Unit
) {
    /**
     * The caller's Job stays in this context, so coroutines launched here are cancelled along with
     * the caller's scope; only the dispatcher is replaced.
     */
    private val scope = CoroutineScope(coroutineScope.coroutineContext + Dispatchers.Main)

    suspend fun executeRequest(contentRequest: ContentRequest): Response {
        val requestParams = contentRequest.requestParams

        // The message is shown before the fetch and dismissed in the finally block, so it also
        // goes away when fetch throws or the coroutine is cancelled.
        val message = transientMessageHelper.show(
            TransientMessageHelper.Config(
                resourceProvider[R.string.common_updating],
                isProgress = true
            )
        )
        try {
            return httpRequestRunner.fetch(requestParams)
        } finally {
            message.dismiss()
        }
    }

    /**
     * Null when the selected item is not a WebContentViewModel or when its webViewViewModel is
     * null.
     */
    fun getContentState(webViewViewModel: WebViewViewModel): WebViewViewModel2? =
        (webViewViewModel.selectedItem.value as? WebContentViewModel)?.webViewViewModel

    suspend fun runContentRequest(
        contentRequest: ContentRequest,
        activeContent: WebViewViewModel,
        pipeline: ContentRequestPipeline,
        submitRequest: suspend (ContentRequest) -> CoroutineScope,
        isActivePipeline: (ContentRequestPipeline) -> Boolean,
        fullScreenContainer: () -> ViewGroup?,
        setActivePage: suspend (String?) -> Unit
    ): Boolean {
        val response = executeRequest(contentRequest)
        // Launching returns a Job, and the trailing Unit makes the lambda return nothing. The
        // pipeline run is started without being awaited, and only the success branch calls this
        // lambda.
        val retryLoadContent = {
            scope.launch {
                app.content.ContentRequestPipeline(
                    pipeline = pipeline,
                    runnerState = activeContent,
                    response = response,
                    runner = this@ContentRequestRunner,
                    requestBlock = submitRequest,
                    request = contentRequest,
                    isActivePipeline = isActivePipeline,
                    updateToolbar = setActivePage,
                    getFullScreenViewContainer = fullScreenContainer
                ).run()
            }
            Unit
        }

        return when {
            // The content type is checked before any status code, so a calendar or external type
            // is sent to download even with code 600. A response with no content type skips this
            // branch.
            response.contentType?.let { isCalendarContentType(it) || needsExternalHandling(it) } == true -> {
                downloadContent(contentRequest, response)
                false
            }
            response.code == HTTP_MOBILE_INTERNAL_POST_DIALOG_DOWNLOAD -> {
                // With no Location header nothing is submitted, but the branch still returns true.
                // The header value serves both to build the request and as its URL parameters.
                response.headers["Location"]?.let { location ->
                    val request = ContentRequest(
                        renviTro = RenviTroCreator.create(location)!!,
                        requestParams = HttpRequestParams(location),
                    )
                    // handleContentRequest does not suspend; a request no handler accepts is
                    // dropped without an exception.
                    pipeline.contentRequestIntake.handleContentRequest(request)
                }
                true
            }
            response.code == HTTP_MOBILE_INTERNAL_POST_DIALOG_ERROR -> {
                // The dialog is launched asynchronously, so true is returned before it appears.
                scope.launch {
                    contentRequestErrorHandler.showErrorDialog()
                }
                true
            }
            // The reload-home code is not handled here and falls through to false
            response.code != HTTP_INTERNAL_RELOAD_HOME && (response.isRedirect || response.isSuccessful) -> {
                with(pipeline) {
                    // Requests with ScopeFilter.Other leave the content stack unchanged but still
                    // load.
                    if (contentRequest.contentStackManipulation !is ScopeFilter.Other) {
                        // The stack update is emitted before the pipeline run is launched.
                        contentStack.updates.tryEmit(ContentStack.StackUpdate.PushOrReplace(contentRequest))
                    }
                }
                retryLoadContent()
                true
            }
            else -> false
        }
    }

    /**
     * The content type and status code are not checked here, so every response is passed to
     * downloadContent.
     */
    suspend fun runDownloadRequest(contentRequest: ContentRequest) {
        val response = executeRequest(contentRequest)
        downloadContent(contentRequest, response)
    }
}
