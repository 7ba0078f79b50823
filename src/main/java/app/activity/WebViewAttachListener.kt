/*
 * A layout-change listener that completes a pending coroutine with the first WebView found under a
 * root view. It checks after every layout change. Once it finds one, it unregisters itself before
 * resuming, so this listener resumes the continuation only once.
 */
package app.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.utils.findDescendants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class WebViewAttachListener(
    private val rootView: ViewGroup,
    private val continuation: CancellableContinuation<WebView>
) : View.OnLayoutChangeListener {
    object WebViewFilter : Function1<View, Boolean> {
        override fun invoke(view: View): Boolean = view is WebView
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Layouts without a WebView return early and leave the listener attached for the next
        // change.
        val webView = rootView.findDescendants(WebViewFilter).firstOrNull() as? WebView ?: return
        rootView.removeOnLayoutChangeListener(this)
        continuation.resume(webView)
    }
}
