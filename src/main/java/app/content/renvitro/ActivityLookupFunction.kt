/*
 * Suspending function object that yields ActivityLifecycleMonitor.getActivity(); a null result
 * fails with NullPointerException instead of being returned.
 */
package app.content.renvitro

import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityLifecycleMonitor

class ActivityLookupFunction(private val activityLifecycleMonitor: ActivityLifecycleMonitor) : suspend () -> AppCompatActivity {
    override suspend fun invoke(): AppCompatActivity = activityLifecycleMonitor.getActivity()!!
}
