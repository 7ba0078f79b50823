/*
 * Streams location updates from Android's LocationManager for a provider chosen by the requested
 * accuracy. Before listening, it checks in order that the service exists, that the provider is
 * known and that it is enabled, using the injected callback to enable it if needed. Each failed
 * check emits one Error and ends the flow. Updates then come from a listener that is paused and
 * resumed with the activity's foreground state and bounded by the configured timeout.
 */
package app.location2

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import app.location2.LocationRequestConfig.Accuracy
import app.utils.collectWithTimeout
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow

/**
 * A [LocationProvider] implementation using the [LocationManager] API.
 *
 * @property activityLifecycleMonitor Monitors the lifecycle of the activity attached to this provider
 * @property requestEnableLocationService Called when the selected location provider is disabled.
 * Returns whether the provider could be enabled.
 *
 * @see PlayServicesLocationProvider
 * @see BestServiceLocationProvider
 */
class LocationManagerLocationProvider(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val requestEnableLocationService: suspend (LocationManager, String) -> Boolean
) : LocationProvider {

    override fun configureLocation(
        locationRequestConfig: LocationRequestConfig
    ): Flow<LocationResult2> = flow {

        // The activity is read at collection time; with none, the !! throws NullPointerException
        // from the flow instead of emitting an Error.
        val activity = activityLifecycleMonitor.getActivity()!!

        val locationManager = ContextCompat.getSystemService(activity, LocationManager::class.java)

        // HIGH uses GPS, while LOW and MEDIUM both use the network provider.
        val providerName = when (locationRequestConfig.accuracy) {
            Accuracy.HIGH -> LocationManager.GPS_PROVIDER
            Accuracy.LOW -> LocationManager.NETWORK_PROVIDER
            Accuracy.MEDIUM -> LocationManager.NETWORK_PROVIDER
            // PASSIVE_PROVIDER only receives fixes that other requesters cause, so UNSPECIFIED
            // triggers no location requests of its own.
            Accuracy.UNSPECIFIED -> LocationManager.PASSIVE_PROVIDER
        }

        if (locationManager == null) {
            emit(LocationResult2.Error(LocationException.LocationNotAvailableException))
            return@flow
        }

        // For example, HIGH on a device without GPS yields an error carrying "gps" together with
        // the full list of providers that do exist.
        if (!locationManager.allProviders.contains(providerName)) {
            emit(LocationResult2.Error(
                LocationException.ProviderUnavailableException(
                    providerName,
                    locationManager.allProviders
                )
            ))
            return@flow
        }

        if (!locationManager.isProviderEnabled(providerName)) {
            // Suspends until the callback reports the outcome: true continues to the request, and
            // false ends the flow with SettingsRequiredException.
            val enabled = requestEnableLocationService(locationManager, providerName)
            if (!enabled) {
                emit(LocationResult2.Error(LocationException.SettingsRequiredException))
                return@flow
            }
        }

        // Every collected result is re-emitted unchanged, and collectWithTimeout's onTimeout emits
        // a ResolutionRequiredException error.
        getLocationManagerLocation(
            locationManager = locationManager,
            providerName = providerName,
            config = locationRequestConfig
        ).collectWithTimeout(
            timeoutMillis = locationRequestConfig.timeoutMillis,
            action = { emit(it) },
            onTimeout = { emit(LocationResult2.Error(LocationException.ResolutionRequiredException)) }
        )
    }

    private fun getLocationManagerLocation(
        locationManager: LocationManager,
        providerName: String,
        config: LocationRequestConfig
    ): Flow<LocationResult2> = callbackFlow {

        // Only the first argument handles locations, and null locations are dropped. trySend does
        // not suspend the main-looper callback, and its result is ignored.
        val sendLocation = LocationListenerAdapter({ location: Location? ->
            if (location != null) {
                trySend(LocationResult2.Success(location))
            }
        }, null, null, null)

        // Pauses and resumes the updates as the activity's foreground state changes
        val locationUpdatesResumer = object : Observable.OnPropertyChangedCallback() {

            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Only changes reported with property id 1 toggle updates; all other ids are
                // ignored.
                if (propertyId == 1) {

                    if (activityLifecycleMonitor.isActivityInForeground) {

                        // The same listener is registered again, so updates resume with the
                        // original interval and minimum distance.
                        locationManager.requestLocationUpdates(
                            providerName,
                            config.intervalMillis,
                            config.minimumDistanceMeters,
                            sendLocation,
                            Looper.getMainLooper()
                        )

                    } else {
                        locationManager.removeUpdates(sendLocation)
                    }
                }
            }
        }

        // Registration happens at once, before the callback is added, whether or not the activity
        // is currently in the foreground.
        locationManager.requestLocationUpdates(
            providerName,
            config.intervalMillis,
            config.minimumDistanceMeters,
            sendLocation,
            Looper.getMainLooper()
        )

        activityLifecycleMonitor.addOnPropertyChangedCallback(locationUpdatesResumer)

        // Stops updates and the foreground callback when collection ends or is cancelled.
        awaitClose {
            // Runs when collection is cancelled or the channel closes, undoing both registrations
            // made above.
            locationManager.removeUpdates(sendLocation)
            activityLifecycleMonitor.removeOnPropertyChangedCallback(locationUpdatesResumer)
        }
    }
}
