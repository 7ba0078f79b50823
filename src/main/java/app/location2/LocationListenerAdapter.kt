/*
 * Turns Android LocationListener callbacks into optional lambdas, so a caller supplies only the
 * handlers it needs; each callback forwards its arguments unchanged, and a null lambda makes that
 * callback do nothing.
 */
package app.location2

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationListenerAdapter(
    private val onLocation: ((Location) -> Unit)? = null,
    private val onStatus: ((String?, Int, Bundle?) -> Unit)? = null,
    private val onEnabled: ((String?) -> Unit)? = null,
    private val onDisabled: ((String?) -> Unit)? = null
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        onLocation?.invoke(location)
    }

    override fun onProviderDisabled(provider: String) {
        onDisabled?.invoke(provider)
    }

    override fun onProviderEnabled(provider: String) {
        onEnabled?.invoke(provider)
    }


    /**
     * Unlike the other callbacks, provider here may be null and is passed on as is.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        onStatus?.invoke(provider, status, extras)
    }
}
