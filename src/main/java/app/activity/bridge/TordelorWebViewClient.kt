package app.activity.bridge

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.content.ContentRequest
import app.content.NavigationUrlHandler
import app.content.pipeline.ContentRequestResult
import app.dialogs.VersionUtils
import app.renvitro.RenviTroCreator
import app.network.page.HttpRequestParams
import app.web.JavascriptBridge
import app.webbridge.handlers.JavaScriptCallbackListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/**
 * Turns url navigations in the WebView into content requests and publishes the state of the loaded page.
 *
 * @property javaScriptPostInterceptHelper Helper class for navigation for POST requests
 * @property createJavaScriptWebBridge Creates a new [JavaScriptCallbackListener] that is
 * attached to outgoing requests.
 * @property makeNewRequest Method for requesting page content
 * @property updateNavigationParent Called when the parent of a navigation changes.
 */
class TordelorWebViewClient(private val javaScriptPostInterceptHelper: NavigationUrlHandler,
                                   private val createJavaScriptWebBridge: () -> JavaScriptCallbackListener,
                                   private val makeNewRequest: (ContentRequest) -> ContentRequestResult,
                                   private val updateNavigationParent: (String) -> Unit,
                                   ) : WebViewClient() {

    companion object {
        /**
         * Trimmed to 23 characters, the longest log tag older Android releases accept.
         */
        private val TAG = "TordelorContentWebViewClient".take(23)
    }

    /**
     * Null from the start of a load until the page commits, so observers never see the previous
     * page's data during a load.
     */
    private val pageState: MutableStateFlow<PageData?> = MutableStateFlow(null)
    val pageStateFlow: StateFlow<PageData?> = pageState

    /**
     * Publishes new page state to [pageState] based on [url] being loaded into [webView].
     * @param webView The WebView doing the loading.
     * @param url The URL being loaded. It is only kept if it is absolute and hierarchical.
     */
    fun publishPage(webView: WebView, url: String) {
        // A relative or opaque URL, or one that fails to parse, is published as a null url but
        // still publishes a title and navigator.
        val currentUrl = try {
            Uri.parse(url)
                ?.takeIf {
                    it.isAbsolute && it.isHierarchical
                }
                ?.toString()
        } catch (throwable: Throwable) {
            null
        }

        val title = VersionUtils.validUrlOrEmpty(webView.title)

        pageState.value = PageData(
            url = currentUrl,
            title = title,
            webViewNavigation = WebViewNavigator(webView)
        )
    }

    /**
     * This is invoked when the content of a page has started loading (it is called later than onPageStarted
     * and is suitable to be used as a signal that new content is being loaded)
     */
    override fun onPageCommitVisible(view: WebView, url: String) {
        publishPage(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Runs on every finished page, since a new page starts without the script; it is queued
        // before the location read below.
        view.evaluateJavascript(JavascriptBridge.getInterceptHeader(), null)

        // The page's own location is read back and passed, with this client, to UrlValueCallback.
        view.evaluateJavascript(
            "window.location.href",
            UrlValueCallback(this, view)
        )
    }

    /**
     * Clears the page state.
     */
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // Cleared here and repopulated by onPageCommitVisible.
        pageState.value = null
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // A POST hands any pending navigation parent on and then resets it
        if (request.method?.uppercase(Locale.ENGLISH) == "POST") {
            // A pending navigation parent is handed on once and then reset, so a later POST does
            // not reuse it.
            val kgoApp: NavigationUrlHandler = javaScriptPostInterceptHelper

            kgoApp.navigationParent?.let { updatedUrl ->
                updateNavigationParent(updatedUrl)
                kgoApp.navigationParent = null
            }
        }

        // Only a side effect is performed here; the response always comes from the default
        // handling.
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Return `true` if the host application wants to leave the current [WebView]
     * and handle the `url` itself, or `false` to allow the [WebView] to handle navigating
     * to `url` as normal.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // Navigation to the URL already shown is left to the WebView.
        if (view.url == request.url?.toString()) {
            // The WebView is already on this URL
            return false
        }

        val url = request.url.toString()

        val renviTro = RenviTroCreator.create(url)

        // Null when RenviTroCreator gives no URL or no module; the WebView then loads the URL
        // itself.
        val contentRequest =
            renviTro?.module?.let { modName ->
                val contentRequestParams =
                    HttpRequestParams(
                        requestUrl = modName,
                        method = request.method,
                        headers = request.requestHeaders
                    )

                // Each outgoing request gets its own listener.
                val js = createJavaScriptWebBridge()

                ContentRequest(
                    renviTro = renviTro,
                    requestParams = contentRequestParams,
                    javaScriptWebBridge = js
                )
            }

        var allowOverride = false

        if (contentRequest != null) {
            // The WebView is stopped from loading unless the request pipeline answers Ignored.
            allowOverride = makeNewRequest(contentRequest) !is ContentRequestResult.Ignored
        }

        return allowOverride
    }
}
