package app.location

import android.location.Location
import d.d.a.a.f.c_2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SingleLocationListener(private val continuation: CancellableContinuation<Location>) : c_2 {
    override fun onLocationChanged(location: Location) {
        // Only the first update resumes; later ones, or any after cancellation, are dropped, since
        // a second resume would throw.
        if (continuation.isActive) {
            continuation.resume(location)
        }
    }
}
