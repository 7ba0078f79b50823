/*
 * Behaves the same as ActivityLookupFunction: a suspend function returning the monitor's current
 * activity, possibly null.
 */
package app.dependencies

import android.app.Activity
import app.activity.ActivityLifecycleMonitor

class GetActivityFunction(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor
) : suspend () -> Activity? {
    override suspend fun invoke(): Activity? = activityLifecycleMonitor.getActivity()
}
