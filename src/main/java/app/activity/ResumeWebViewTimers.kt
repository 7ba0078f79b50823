/*
 * Waits until a WebView appears under the activity's content view, stores a weak reference to it
 * in the registry, then resumes WebView timers on the main thread. The wait ends through
 * WebViewAttachListener, which resumes the suspended coroutine on a layout change that reveals a
 * WebView.
 */
package app.activity

import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class ResumeWebViewTimers(
    private val owner: ServiceRegistry,
    private val activity: AppCompatActivity
) {
    suspend fun run() {
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val webView = suspendCancellableCoroutine<WebView> { continuation ->
            rootView.addOnLayoutChangeListener(
                WebViewAttachListener(
                    rootView,
                    continuation
                )
            )
        }
        // A weak reference lets PauseResumeHandler reach the view later without the registry
        // keeping it alive.
        owner.webViewReference = WeakReference(webView)
        withContext(Dispatchers.Main) {
            webView.resumeTimers()
        }
    }
}
