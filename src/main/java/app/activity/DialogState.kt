package app.activity

import android.location.LocationManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import edu.ksom.webmobile.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * The location services dialog of the LocationManager provider: asks the user to turn a disabled
 * provider on (Settings opens the system's location settings, Continue goes on without), then
 * tells whether the provider is on. Callers that come while the dialog is up wait for its answer.
 */
class DialogState(
    internal val activityResult: Flow<ActivityResult>,
    internal val getActivity: suspend () -> AppCompatActivity?
) {
    /** Completed when the dialog shown now is answered; null while none is shown. */
    @JvmField var pending: CompletableDeferred<Unit>? = null

    suspend fun enableLocationService(locationManager: LocationManager, provider: String): Boolean = coroutineScope {
        val answer = pending ?: CompletableDeferred<Unit>().also { answer ->
            pending = answer
            val activity = getActivity()
            withContext(Dispatchers.Main) {
                if (activity == null || activity.isFinishing) {
                    pending = null
                    answer.complete(Unit)
                } else {
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.location_services_title)
                        .setMessage(R.string.location_services_rqrd_body)
                        .setPositiveButton(R.string.common_settings, LaunchScopeClickListener(this@coroutineScope, this@DialogState, answer))
                        .setNegativeButton(R.string.btn_continue, ClearHolderClickListener(this@DialogState, answer))
                        .setCancelable(false)
                        .show()
                }
            }
        }
        answer.await()
        locationManager.isProviderEnabled(provider)
    }
}
