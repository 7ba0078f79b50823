/*
 * Completes the shared permission deferred with true when granted and false when denied, first
 * clearing the provider's pending request so a later collection asks again.
 */
package app.location2

import app.dialogs.LocationCallback
import kotlinx.coroutines.CompletableDeferred

class PermissionResultCallback(
    private val provider: PermissionLocationProvider,
    private val result: CompletableDeferred<Boolean>
) : LocationCallback {
    override fun onPermissionDenied() {
        provider.pendingPermissionResult = null
        result.complete(false)
    }

    override fun onPermissionGranted() {
        provider.pendingPermissionResult = null
        result.complete(true)
    }
}
