/*
 * Forces portrait orientation on each activity that becomes current on non-tablet devices, by
 * listening for property id 3 changes on the lifecycle monitor; the listener is registered once,
 * at construction, and never removed.
 */
package app.activity

import android.content.pm.ActivityInfo
import android.util.Log
import app.utils.addOnPropertyChanged
import edu.ksom.webmobile.R

class ActivityOrientationLocker(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor
) {
    init {
        activityLifecycleMonitor.addOnPropertyChanged { _, eventType ->
            // property id 3 is the current activity
            if (eventType == 3) {
                // Property 3 also changes when the current activity is cleared to null, and
                // nothing is done then.
                val activity = activityLifecycleMonitor.currentActivity ?: return@addOnPropertyChanged
                if (activity.resources.getBoolean(R.bool.is_tablet)) {
                    // don't lock orientation on tablets
                } else {
                    try {
                        // lock activity orientation in portrait mode
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } catch (ex: IllegalStateException) {
                        // A rejected orientation request is only logged, and the activity keeps
                        // its orientation.
                        Log.w(TAG, "Unable to lock orientation, message: ${ex.message}")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The name is truncated to 23 characters, the log tag length limit on older Android API
         * levels.
         */
        val TAG = "ActivityOrientationLocker".take(23)
    }
}
