package app.diagnostics

import app.renvitro.RenviTroCreator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class NetworkInterceptor(
    private val getDeviceInformation: () -> DeviceInformation
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        // Get the original request
        val original: Request = (chain as RealInterceptorChain).request()

        // Rebuild the request with the same url, method, headers, body and tags
        val request: Request = original.newBuilder().build()

        val renviTro = RenviTroCreator.create(request.url.host)

        // Proceed with the request
        val response = chain.proceed(request)
        val body = response.body
        // Responses without a body are returned without recording an event.
        if (body == null) {
            return response
        }
        val statusCode = response.code
        val startTime = response.sentRequestAtMillis
        val endTime = response.receivedResponseAtMillis
        val roundTripTime: Long
        // A zero timestamp means it was not recorded, so the round trip is reported as 0. For
        // example, sent at 1000 and received at 1250 gives 250.
        roundTripTime = if (startTime != 0L && endTime != 0L) {
            endTime - startTime
        } else {
            0L
        }
        // This is empty when no RenviTro could be created for the host.
        val internalUrl = renviTro?.title.orEmpty()
        val event: Event = Event.HttpRequest(roundTripTime, internalUrl, statusCode, getDeviceInformation())
        // The flag comes from a fresh snapshot per request, so toggling the preference applies
        // immediately.
        EventSinkHolder.getSink().send(event, getDeviceInformation().loggingEnabled == true)

        return response
    }
}
