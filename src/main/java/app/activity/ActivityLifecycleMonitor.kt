/*
 * Tracks the current AppCompatActivity and whether any activity is started, and exposes both as
 * data-binding observable properties fed by the application's activity lifecycle callbacks.
 * Created, started and resumed activities become current. Stopped or destroyed ones are cleared
 * only if they are still current. Start and stop adjust a counter that drives the foreground flag.
 * getActivity lets a coroutine suspend until an activity becomes current, through a shared
 * CompletableDeferred that updateCurrentActivity completes and then drops.
 */
package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.utils.observableBinding
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

class ActivityLifecycleMonitor : androidx.databinding.BaseObservable(), Application.ActivityLifecycleCallbacks {
    // property id 1
    var isActivityInForeground: Boolean by observableBinding<Boolean>(1, false)
        private set

    // property id 3
    var currentActivity: AppCompatActivity? by observableBinding<AppCompatActivity?>(3, null)
        private set

    /**
     * Net count of started minus stopped activities; any value above zero means foreground.
     */
    private var activityStartCount: Int = 0
    private var activityDeferred: CompletableDeferred<AppCompatActivity>? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        updateCurrentActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        clearCurrentActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        updateCurrentActivity(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        updateCurrentActivity(activity)
        updateActivityCount(activityStartCount + 1)
    }

    override fun onActivityStopped(activity: Activity) {
        clearCurrentActivity(activity)
        updateActivityCount(activityStartCount - 1)
    }

    internal fun updateCurrentActivity(activity: Activity) {
        // Finishing or destroyed activities are skipped, so a dying activity never becomes current
        // and never satisfies a waiting getActivity.
        if (activity is AppCompatActivity && !activity.isFinishing && !activity.isDestroyed) {
            currentActivity = activity
            activityDeferred?.complete(activity)
            activityDeferred = null
        }
    }

    internal fun clearCurrentActivity(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    suspend fun getActivity(): AppCompatActivity? {
        return coroutineScope {
            // Waiters share one pending deferred: if an earlier caller already created it, this
            // caller awaits that same instance instead of replacing it.
            currentActivity ?: activityDeferred?.await() ?: CompletableDeferred<AppCompatActivity>()
                .also { activityDeferred = it }
                .await()
        }
    }

    @Synchronized
    internal fun updateActivityCount(count: Int) {
        val hasForegroundActivityChanged = (activityStartCount != count)
        activityStartCount = count
        // Property id 6 is notified only when the count actually changes (1 to 2 notifies, 2 to 2
        // does not), while the foreground flag below is reassigned on every call.
        if (hasForegroundActivityChanged) {
            // notify observers of property id 6
            notifyPropertyChanged(6)
        }
        val isInForeground = count > 0
        isActivityInForeground = isInForeground
    }
}
