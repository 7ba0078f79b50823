/*
 * Outcome of a location lookup: either a Location or a LocationException.
 */
package app.location2

import android.location.Location

sealed class LocationResult2 {
  data class Success(val location: Location) : LocationResult2()
  data class Error(val error: LocationException) : LocationResult2()
}
