/*
 * Runs one HTTP request as a suspending call: it builds an OkHttp Request from HttpRequestParams
 * and suspends until ResponseCallback resumes with a response or exception.
 */
package app.network.page

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealCall

class PageFetcher {
    suspend fun fetch(params: HttpRequestParams): Response {
        return suspendCancellableCoroutine { continuation ->
            val responseCallback = ResponseCallback(continuation)
            val builder = Request.Builder().url(params.requestUrl).apply {
                // With a null body OkHttp accepts only methods that allow none, such as GET; a
                // POST here throws.
                method(method = params.method, body = null)
                params.headers?.toHeaders()?.let {
                    headers(it)
                }
                configureRequest()
            }.build()
            if (!params.isForceNetwork) {
                (httpClient().newCall(builder) as RealCall).enqueue(responseCallback)
            } else {
                enqueueForceNetwork(builder, responseCallback)
            }
        }
    }
}
