package app.activity

import android.webkit.WebView
import androidx.databinding.Observable
import java.lang.ref.WeakReference

/**
 * What the app keeps for its running screens: the activity lifecycle it watches, whose foreground
 * changes (property id 1) pause and resume the WebView timers, and the WebView whose timers run.
 */
class ServiceRegistry(val activityLifecycleMonitor: ActivityLifecycleMonitor) {
    /** The observable whose property changes rebind the WebView timers. */
    val rebindCallbacks: Observable
        get() = activityLifecycleMonitor

    var webViewReference: WeakReference<WebView>? = null
}
