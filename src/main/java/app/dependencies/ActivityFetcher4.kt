/*
 * Same as ActivityFetcher1: a suspending no-argument function that returns the monitor's current
 * activity, which may be null.
 */
package app.dependencies

import android.app.Activity
import app.activity.ActivityLifecycleMonitor

internal class ActivityFetcher4(private val activityLifecycleMonitor: ActivityLifecycleMonitor) : suspend () -> Activity? {
    override suspend fun invoke(): Activity? {
        return activityLifecycleMonitor.getActivity()
    }
}
