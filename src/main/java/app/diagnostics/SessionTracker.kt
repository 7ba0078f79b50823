package app.diagnostics

import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import java.util.UUID

/**
 * Observes the activity lifecycle monitor and starts a new session when it reports a change.
 */
class SessionTracker(
    activityLifecycleMonitor: ActivityLifecycleMonitor,
    deviceMetadataRepository: DeviceMetadataRepository
) {
    init {
        activityLifecycleMonitor.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Property 1 changed while the monitor reports the activity in the foreground
                if (propertyId == 1 && activityLifecycleMonitor.isActivityInForeground) {
                    // Setup a new session
                    val sessionId: String = UUID.randomUUID().toString()
                    // Every foreground change writes a new UUID, replacing the previous session ID
                    // in all later DeviceInformation snapshots.
                    deviceMetadataRepository.setSessionId(sessionId)
                }
            }
        })
    }
}
