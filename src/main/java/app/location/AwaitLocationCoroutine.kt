/*
 * Suspends until the reporting client delivers a location to a SingleLocationListener, which
 * resumes the coroutine with it.
 */
package app.location

import android.content.Context
import android.location.Location
import app.site.ReportingClient
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun awaitLocation(context: Context) = suspendCancellableCoroutine<Location> { continuation ->

    val listener = SingleLocationListener(continuation)

    ReportingClient.getInstance().requestLocationUpdate(context, listener)
}
