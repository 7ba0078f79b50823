/*
 * Settings for a location request: accuracy level, update intervals, minimum distance and optional
 * timeout.
 */
package app.location2

data class LocationRequestConfig(
  val accuracy: Accuracy,
  val intervalMillis: Long,
  val fastestIntervalMillis: Long,
  val minimumDistanceMeters: Float,
  val timeoutMillis: Long?
) {
  enum class Accuracy {
    HIGH,
    MEDIUM,
    LOW,
    UNSPECIFIED
  }
}
