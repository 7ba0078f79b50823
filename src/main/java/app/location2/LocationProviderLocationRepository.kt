/*
 * Serves a device location, preferring a recent cached fix over a new lookup. The constructor
 * restores the last successful Location and its save time from SharedPreferences.
 * getLocationResult returns that cache while it is within maxAgeMillis; otherwise it takes the
 * first value of the provider's flow for the given config. Callers arriving while a lookup is
 * pending await it instead of starting another. Successful results replace the cache and are
 * written back to preferences.
 */
package app.location2

import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import app.utils.doubleField
import app.utils.floatField
import app.utils.longField
import app.utils.parseJsonTree
import app.utils.textField
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first

class LocationProviderLocationRepository(
  private val locationProvider: LocationProvider,
  private val locationRequestConfig: LocationRequestConfig,
  private val maxAgeMillis: Long,
  private val getCurrentTimestampMillis: () -> Long,
  private val getSharedPreferences: () -> SharedPreferences
) {
  /**
   * Last successful result and the wall-clock millis it was stored at; both are restored in init
   * and replaced together after each successful lookup.
   */
  private var cachedResult: LocationResult2?
  private var cachedTimestamp: Long

  /**
   * Set only while a lookup runs; it is cleared before completion on both the success and the
   * failure path.
   */
  private var pendingRequest: CompletableDeferred<LocationResult2>? = null

  init {
    val sharedPreferences = getSharedPreferences()

    val locationResultString = sharedPreferences.getString("LocationProviderLocationRepository-locationResult", null)
    // The stored value is an outer JSON object whose "location" field holds the location as a JSON
    // string, so it is parsed twice.
    cachedResult = locationResultString?.let { json ->
      val locationString = json.parseJsonTree().textField("location")!!
      val locationJsonNode = locationString.parseJsonTree()
      val provider = locationJsonNode.textField("provider")
      // Each missing numeric field falls back to zero.
      val location =
        Location(provider).also { location ->
          location.accuracy = locationJsonNode.floatField("accuracy") ?: 0.0f
          location.altitude = locationJsonNode.doubleField("altitude") ?: 0.0
          location.bearing = locationJsonNode.floatField("bearing") ?: 0.0f
          location.elapsedRealtimeNanos = locationJsonNode.longField("elapsedRealtimeNanos") ?: 0L
          location.latitude = locationJsonNode.doubleField("latitude") ?: 0.0
          location.longitude = locationJsonNode.doubleField("longitude") ?: 0.0
          location.speed = locationJsonNode.floatField("speed") ?: 0.0f
          location.time = locationJsonNode.longField("time") ?: 0L

          // Fields that need newer API levels are read behind the same SDK checks used when
          // saving.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.bearingAccuracyDegrees = locationJsonNode.floatField("bearingAccuracyDegrees") ?: 0.0f
            location.speedAccuracyMetersPerSecond = locationJsonNode.floatField("speedAccuracyMetersPerSecond") ?: 0.0f
            location.verticalAccuracyMeters = locationJsonNode.floatField("verticalAccuracyMeters") ?: 0.0f
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            location.elapsedRealtimeUncertaintyNanos = locationJsonNode.doubleField("elapsedRealtimeUncertaintyNanos") ?: 0.0
          }
        }

      LocationResult2.Success(location)
    }

    // A missing timestamp reads as 0L, so the age check measures from the epoch.
    cachedTimestamp = sharedPreferences.getLong("LocationProviderLocationRepository-timestamp", 0L)
  }

  fun getValidCachedResult(): LocationResult2? {
    val cachedResult = cachedResult ?: return null
    // The bound is inclusive: with maxAgeMillis 60000 and a timestamp of 1000, the cache is valid
    // at 61000 and expired at 61001.
    if (getCurrentTimestampMillis() - cachedTimestamp <= maxAgeMillis)
      return cachedResult
    return null
  }

  suspend fun getLocationResult(): LocationResult2 {
    getValidCachedResult()?.let { return it }
    pendingRequest?.let { return it.await() }

    return CompletableDeferred<LocationResult2>().also { pendingRequest = it }.run {
      val locationResult = try {
        // Only the first emission of the configured flow is used.
        locationProvider.configureLocation(locationRequestConfig).first()
      } catch (e: Throwable) {
        // A cancelled or failed lookup is cleared, so later callers start a new one.
        pendingRequest = null
        completeExceptionally(e)
        throw e
      }
      // Error results reach the caller and any waiters but are neither cached nor saved, so the
      // next call looks up again.
      if (locationResult is LocationResult2.Success) {
        cachedResult = locationResult
        val timestamp = getCurrentTimestampMillis().also { cachedTimestamp = it }

        getSharedPreferences().edit().apply {
          val location = locationResult.location
          // The inner object is serialized first and stored as a text field of the outer object,
          // the shape init reads back.
          putString("LocationProviderLocationRepository-locationResult", ObjectMapper().createObjectNode().put("location", ObjectMapper().createObjectNode()
            .put("accuracy", location.accuracy)
            .put("altitude", location.altitude)
            .put("bearing", location.bearing)
            .put("elapsedRealtimeNanos", location.elapsedRealtimeNanos)
            .put("latitude", location.latitude)
            .put("longitude", location.longitude)
            .put("provider", location.provider)
            .put("speed", location.speed)
            .put("time", location.time)
            .also { locationJson ->
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                locationJson.put("bearingAccuracyDegrees", location.bearingAccuracyDegrees)
                locationJson.put("speedAccuracyMetersPerSecond", location.speedAccuracyMetersPerSecond)
                locationJson.put("verticalAccuracyMeters", location.verticalAccuracyMeters)
              }
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                locationJson.put("elapsedRealtimeUncertaintyNanos", location.elapsedRealtimeUncertaintyNanos)
              }
            }
            .let { ObjectMapper().writeValueAsString(it) }
          ).let { ObjectMapper().writeValueAsString(it) })
          putLong("LocationProviderLocationRepository-timestamp", timestamp)
          apply()
        }
      }
      pendingRequest = null
      complete(locationResult)
      // The deferred is already complete here, so this returns the same value given to the
      // waiters.
      await()
    }
  }
}
