/*
 * Suspending lookup that returns the monitor's activity, throwing NullPointerException through !!
 * when getActivity returns null.
 */
package app.content.renvitro

import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityLifecycleMonitor

class ActivityLookupAdapterFunction(private val activityLifecycleMonitor: ActivityLifecycleMonitor) : suspend () -> AppCompatActivity {
    override suspend fun invoke(): AppCompatActivity = activityLifecycleMonitor.getActivity()!!
}
