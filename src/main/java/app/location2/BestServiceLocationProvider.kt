/*
 * Picks a location source on each collection: if Google Play Services reports SUCCESS, results
 * come from the Play Services provider, and an exception from that stream switches to the
 * LocationManager provider. Otherwise the LocationManager provider is used directly. Both
 * providers are created lazily, kept for later calls, and every result is forwarded through the
 * channel.
 */
package app.location2

import android.content.Context
import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.activity.DialogState
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect

class BestServiceLocationProvider(
    context: Context,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val activityResult: Flow<ActivityResult>
) : LocationProvider {

    /**
     * Only the application context is kept, so the passed-in context itself is not retained.
     */
    private val context = context.applicationContext

    private val primaryProvider: LocationProvider by lazy {
        PlayServicesLocationProvider(activityLifecycleMonitor, activityResult)
    }

    /**
     * This provider is built on first use only, so when Play Services succeeds it and its
     * DialogState are never created. DialogState's enableLocationService becomes the callback that
     * enables a disabled provider.
     */
    private val fallbackProvider: LocationProvider by lazy {
        val dialogState = DialogState(activityResult, activityLifecycleMonitor::getActivity)
        LocationManagerLocationProvider(
            activityLifecycleMonitor,
            dialogState::enableLocationService
        )
    }

    override fun configureLocation(
        locationRequestConfig: LocationRequestConfig
    ): Flow<LocationResult2> = channelFlow {

        // The check runs on every collection, so a change in Play Services status can pick the
        // other branch on a later call.
        val playServicesAvailable = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

        if (playServicesAvailable) {

            // Try primary provider (Play Services) first.
            // If this provider throws an exception,
            // our fallback provider (Android Location Manager) is then invoked.
            primaryProvider
                .configureLocation(locationRequestConfig)
                .catch { fallbackProvider.configureLocation(locationRequestConfig).collect { send(it) } }
                .collect { send(it) }

        } else {
            fallbackProvider.configureLocation(locationRequestConfig).collect { send(it) }
        }

    }
}
