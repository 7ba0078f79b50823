/*
 * Adapts ActivityLifecycleMonitor into a suspend function that returns whatever activity
 * getActivity yields, possibly null.
 */
package app.dependencies

import android.app.Activity
import app.activity.ActivityLifecycleMonitor

class ActivityLookupFunction(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor
) : suspend () -> Activity? {
    override suspend fun invoke(): Activity? = activityLifecycleMonitor.getActivity()
}
