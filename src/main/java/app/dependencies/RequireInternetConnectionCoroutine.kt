/*
 * Holds the caller in a non-cancelable dialog while the network status flow reports no connection.
 * It dismisses the dialog once a Connected status arrives.
 */
package app.dependencies

import android.app.AlertDialog
import network.NetworkStatus
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile

class RequireInternetConnectionCoroutine(
    private val dependencies: EntryPointDependenciesImpl
) {
    suspend operator fun invoke() {
        val activity = dependencies.activityProvider.getActivity()
        // setCancelable(false) stops back presses and outside taps from closing the dialog,
        // leaving only its two buttons.
        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.error_not_connected)
            .setCancelable(false)
            .setMessage(R.string.error_not_connected_detail)
            .setPositiveButton(
                R.string.common_settings,
                WirelessSettingsClickListener(activity)
            )
            .setNegativeButton(android.R.string.cancel, FinishOnClickListener(activity))
            .create()
        // Keep the dialog showing until the network reports a connection
        dependencies
            .networkStatusFlow
            .takeWhile { it !is NetworkStatus.Connected }
            .collect { alertDialog.show() }
        // This runs when takeWhile meets the first Connected status, or when the flow completes.
        // If the first status is Connected, the dialog was never shown.
        alertDialog.dismiss()
    }

}
