/*
 * Bridges OkHttp's asynchronous Callback to a suspended coroutine, resuming it once with the
 * response or the failure.
 */
package app.network.page

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ResponseCallback(private val continuation: CancellableContinuation<Response>) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // If the coroutine is cancelled, the unused response is closed here.
        continuation.resume(response) { response.close() }
    }

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

}
