package app.activity

import android.content.Intent
import android.provider.Settings
import app.location2.FilteredLocationFlow
import edu.ksom.webmobile.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * The Settings button of [DialogState]'s dialog: opens the system's location settings, waits until
 * the user comes back from them, then answers the dialog (the caller checks the provider again).
 */
class OnClickAction(
    private val owner: DialogState,
    private val action: CompletableDeferred<Unit>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = owner.getActivity()
        if (activity != null) {
            val requestCode = activity.resources.getInteger(R.integer.play_services_location_service_resolution_request_code)
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
            FilteredLocationFlow(owner.activityResult, requestCode).first()
        }
        owner.pending = null
        action.complete(Unit)
    }
}
