/*
 * Waits up to timeoutMillis for a location and passes it, or null on timeout, to onLocation.
 */
package app.location

import android.content.Context
import android.location.Location
import kotlinx.coroutines.withTimeoutOrNull

suspend fun requestLocation(onLocation: (Location?) -> Unit, context: Context, timeoutMillis: Long) {
    val location = withTimeoutOrNull(timeoutMillis) { awaitLocation(context) }

    onLocation(location)
}
