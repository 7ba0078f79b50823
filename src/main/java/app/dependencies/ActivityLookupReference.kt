/*
 * Exposes ActivityLifecycleMonitor.getActivity as a suspend () -> Activity? function object, and
 * the result may be null.
 */
package app.dependencies

import android.app.Activity
import app.activity.ActivityLifecycleMonitor

class ActivityLookupReference(private val monitor: ActivityLifecycleMonitor) :
    suspend () -> Activity? {
    override suspend fun invoke(): Activity? = monitor.getActivity()
}
