package app.activity.bridge

import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * An implementation of [WebViewNavigation].
 *
 * @param webView The WebView that is referenced. A [WeakReference] is used internally to avoid
 * memory leaks.
 *
 * @see WebViewNavigation
 */
class WebViewNavigator(webView: WebView): WebViewNavigation {

    val wv: WebView?
        get() = webViewInternal.get()

    /**
     * Once the WebView is collected, every action does nothing and both canGo checks return false.
     */
    private val webViewInternal = WeakReference(webView)

    /**
     * Stateless, so one shared instance serves every navigator.
     */
    private object GoBackAction: (WebView) -> Unit {
        override fun invoke(wv: WebView) { wv.goBack() }
    }

    override fun goBack() { wv?.runOnUiThread(GoBackAction) }

    private object GoForwardAction: (WebView) -> Unit {
        override fun invoke(wv: WebView) { wv.goForward() }
    }

    override val isEnabled = true

    override fun goForward() { wv?.runOnUiThread(GoForwardAction) }

    override fun canGoForward(): Boolean = wv?.canGoForward() ?: false

    override fun canGoBack(): Boolean = wv?.canGoBack() ?: false

    private object ReloadAction: (WebView) -> Unit {
        override fun invoke(wv: WebView) {
            // The cache, disk files included, is cleared first so the reload does not come from
            // cache.
            wv.clearCache(true)
            wv.reload()
        }
    }

    override fun reload() { wv?.runOnUiThread(ReloadAction) }

    /** Posts [action] to the WebView's UI thread. */
    private fun WebView.runOnUiThread(action: (WebView) -> Unit) {
        // Callers on any thread are queued onto the WebView's UI thread; the action runs later.
        post { action(this) }
    }
}
