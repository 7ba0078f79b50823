/*
 * Wraps another LocationProvider with a fine-location permission check. Each collection gets the
 * activity, requests the permission if it is missing, and then relays the inner provider's
 * results. Concurrent collectors share one pending request through pendingPermissionResult.
 */
package app.location2

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.dialogs.LocationUpdates
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class PermissionLocationProvider(
    private val innerLocationProvider: LocationProvider,
    private val getActivity: suspend () -> AppCompatActivity
) : LocationProvider {

    /**
     * Non-null only while a request is outstanding; set under a lock on this provider and cleared
     * by PermissionResultCallback.
     */
    internal var pendingPermissionResult: CompletableDeferred<Boolean>? = null

    override fun configureLocation(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2> {
        return channelFlow {
            val activity = getActivity()
            val perm = Manifest.permission.ACCESS_FINE_LOCATION

            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {

                // Share one pending permission request between concurrent collectors
                val permissionResult = synchronized(this@PermissionLocationProvider) {
                    // A pending deferred is reused so the dialog is requested once. The await
                    // happens after the lock is released.
                    pendingPermissionResult ?: run {
                        val deferred = CompletableDeferred<Boolean>()
                        pendingPermissionResult = deferred
                        LocationUpdates.requestPermission(
                            activity,
                            perm,
                            PermissionResultCallback(this@PermissionLocationProvider, deferred)
                        )
                        deferred
                    }
                }.await()

                // On denial, a single Error is sent and the flow ends without starting the inner
                // provider.
                if (!permissionResult) {
                    send(LocationResult2.Error(LocationException.PermissionDeniedException))
                    return@channelFlow
                }
            }

            innerLocationProvider.configureLocation(locationRequestConfig).collect { result ->
                send(result)
            }
        }
    }
}
