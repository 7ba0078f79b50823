/*
 * Turns a LocationRequestConfig into a cold Flow of LocationResult2 values from the fused location
 * client. Each collection first checks location settings, and concurrent collectors share one
 * pending check through locationEnableRequest. If the check fails with a resolvable status, a
 * resolution screen is started and its outcome is read from the activityResult flow, again shared
 * through resolutionRequest. Updates then stream from a callbackFlow that stops and restarts with
 * the activity's foreground state, under a timeout from the config. Both shared deferreds are
 * cleared once their work ends, so a later call starts fresh.
 */
package app.location2

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import edu.ksom.webmobile.R
import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.utils.collectWithTimeout
import androidx.databinding.Observable
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class PlayServicesLocationProvider(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val activityResult: Flow<ActivityResult>
) : LocationProvider
{
    // Non-null only while a settings check is in flight, so callers arriving meanwhile await the
    // same outcome instead of starting another check.
    private var locationEnableRequest: CompletableDeferred<Unit>? = null
    // Same sharing rule for the resolution prompt; it completes with true only when the returned
    // result code is RESULT_OK.
    private var resolutionRequest: CompletableDeferred<Boolean>? = null

    // The request is built right away, but nothing runs until the returned flow is collected, and
    // every collection repeats the settings check.
    override fun configureLocation(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2> {
            val locationRequest = LocationRequest()

            // UNSPECIFIED maps to the no-power priority, which only receives locations that other
            // requests cause.
            val fusedLocationPriority = when (locationRequestConfig.accuracy) {
                LocationRequestConfig.Accuracy.HIGH -> LocationRequest.PRIORITY_HIGH_ACCURACY
                LocationRequestConfig.Accuracy.MEDIUM -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                LocationRequestConfig.Accuracy.LOW -> LocationRequest.PRIORITY_LOW_POWER
                LocationRequestConfig.Accuracy.UNSPECIFIED -> LocationRequest.PRIORITY_NO_POWER
            }

            locationRequest.priority = fusedLocationPriority
            locationRequest.interval = locationRequestConfig.intervalMillis
            locationRequest.fastestInterval = locationRequestConfig.fastestIntervalMillis
            locationRequest.smallestDisplacement = locationRequestConfig.minimumDistanceMeters

            return flow {
                try {
                    requestEnableLocation(locationRequest)
                    sendPlayServicesLocation(locationRequest, locationRequestConfig)
                }
                catch (e: Throwable)
                {
                    // Only an ApiException with status code 6 is handled here; any other failure,
                    // including one from the location stream, is rethrown to the collector.
                    if (e is ApiException && e.statusCode == 6) {
                        // If the user accepts, streaming starts with the same request without a
                        // second settings check; a decline emits one SettingsRequiredException
                        // error and the flow ends.
                        if (requestResolution(e as ResolvableApiException))
                        {
                            sendPlayServicesLocation(locationRequest, locationRequestConfig)
                        }
                        else
                        {
                            emit(LocationResult2.Error(LocationException.SettingsRequiredException))
                        }
                    }
                    else
                    {
                        throw e
                    }
                }
            }
        }

    @SuppressLint("MissingPermission")
    private suspend fun requestEnableLocation(
        locationRequest: LocationRequest
    )
    {
        // Throws if the monitor has no current activity; the settings client is built from the
        // application context rather than the activity.
        val activity = activityLifecycleMonitor.getActivity()!!
        val activityContext = activity.applicationContext
        var enableRequest = locationEnableRequest
        if (enableRequest == null) {
            val deferred = CompletableDeferred<Unit>()
            enableRequest = deferred
            locationEnableRequest = deferred

            val result =
                    LocationServices.getSettingsClient(activityContext)
                        .checkLocationSettings(
                                LocationSettingsRequest.Builder()
                                        .addLocationRequest(locationRequest)
                                        .setAlwaysShow(true)
                                        .build()
                        )
            // The field is cleared before the deferred completes, so a caller arriving after
            // completion starts a new check instead of reusing this one.
            result.addOnCompleteListener { task ->
                locationEnableRequest = null
                val exception = task.exception
                if (exception == null) {
                    deferred.complete(Unit)
                } else {
                    deferred.completeExceptionally(exception)
                }
            }
        }

        // Rethrows the task's exception to every waiting caller, which is how settings failures
        // reach configureLocation's catch block.
        return enableRequest.await()
    }

    @SuppressLint("MissingPermission")
    private suspend fun requestResolution(e: ResolvableApiException): Boolean
    {
        var request = resolutionRequest
        if(request == null) {
            request = CompletableDeferred()
            resolutionRequest = request

            val activity = activityLifecycleMonitor.getActivity()!!
            // The same request code is passed to startResolutionForResult and used to filter
            // activity results, so results meant for other requests are ignored.
            val activityResultId = activity.resources.getInteger(R.integer.play_services_location_service_resolution_request_code)

            val resolutionResult = activityResult
                    .filter { it.requestCode == activityResultId }
                    .map { it.resultCode == Activity.RESULT_OK }
            e.startResolutionForResult(activity, activityResultId)
            // first() suspends until a matching result arrives and then stops collecting.
            val resolved = try {
                resolutionResult.first()
            } catch (t: Throwable) {
                // On failure or cancellation the field is reset and waiters receive the same
                // exception, so a later call can show the prompt again.
                resolutionRequest = null
                request.completeExceptionally(t)
                throw t
            }
            resolutionRequest = null
            request.complete(resolved)
        }

        return request.await()
    }

    @SuppressLint("MissingPermission")
    private suspend fun FlowCollector<LocationResult2>.sendPlayServicesLocation(locationRequest: LocationRequest, locationRequestConfig: LocationRequestConfig) {
        // The second lambda runs when collectWithTimeout's timeoutMillis handling fires, and it
        // emits ResolutionRequiredException as an error result rather than throwing.
        getPlayServicesLocation(locationRequest)
            .collectWithTimeout(
                locationRequestConfig.timeoutMillis,
                {
                    emit(it)
                },
                {
                    emit(LocationResult2.Error(LocationException.ResolutionRequiredException))
                }
            )
    }

    @SuppressLint("MissingPermission")
    private fun getPlayServicesLocation(locationRequest: LocationRequest) = callbackFlow<LocationResult2> {
        val activity = activityLifecycleMonitor.getActivity()!!
        val activityContext = activity.applicationContext
        val locationClient = LocationServices.getFusedLocationProviderClient(activityContext)
        val locationCallback: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                // Only the newest location of a batch is sent; a null or empty result is dropped.
                // trySend never suspends the callback.
                val location = result?.locations?.lastOrNull()?: return
                trySend(LocationResult2.Success(location))
            }
        }

        //Only listen for location when we are in foreground
        val lifecycleObserver = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(source: Observable?, event: Int) {
                // Only event id 1 is acted on; any other property change is ignored.
                if(event == 1) {
                    if(activityLifecycleMonitor.isActivityInForeground)
                    {
                        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                    }
                    else
                    {
                        locationClient.removeLocationUpdates(locationCallback)
                    }
                }
            }
        }

        // Updates start at once, whatever the foreground state; later changes are handled by the
        // observer above.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        activityLifecycleMonitor.addOnPropertyChangedCallback(lifecycleObserver)

        // Runs when the collector stops, for example after the timeout or on cancellation. It
        // unregisters both the callback and the observer so neither outlives the flow.
        awaitClose {
            locationClient.removeLocationUpdates(locationCallback)
            activityLifecycleMonitor.removeOnPropertyChangedCallback(lifecycleObserver)
        }
    }
}
