/*
 * Common contract that turns a request configuration into a stream of location results.
 */
package app.location2

import kotlinx.coroutines.flow.Flow

interface LocationProvider {
    fun configureLocation(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2>
}
