/*
 * Resumes a suspended coroutine with the first location delivered.
 */
package app.location

import android.location.Location
import com.google.android.gms.location.LocationListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SingleLocationListener(private val continuation: CancellableContinuation<Location>) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Later updates are dropped, since resuming an already resumed continuation throws.
        if (continuation.isActive) {
            continuation.resume(location)
        }
    }
}
