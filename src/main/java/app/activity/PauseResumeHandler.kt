/*
 * Reacts to foreground-state changes (property id 1) of the lifecycle monitor. When a current
 * activity is in the foreground, it launches ResumeWebViewTimers in that activity's lifecycle
 * scope. Otherwise it pauses timers on the remembered WebView and clears the weak reference.
 */
package app.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class PauseResumeHandler(
    private val owner: ServiceRegistry
) : (androidx.databinding.Observable, Int) -> Unit {
    override fun invoke(observable: androidx.databinding.Observable, eventType: Int) {
        // property id 1 is the foreground state
        if (eventType == 1) {
            val activity = owner.activityLifecycleMonitor.currentActivity
            if (activity != null && owner.activityLifecycleMonitor.isActivityInForeground) {
                activity.lifecycleScope.launch { ResumeWebViewTimers(owner, activity).run() }
            } else {
                owner.webViewReference?.get()?.pauseTimers()
                owner.webViewReference?.clear()
            }
        }
    }
}
