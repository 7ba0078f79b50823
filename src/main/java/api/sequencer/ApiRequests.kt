/*
 * Builds GET requests from a URL plus query params and launches each fetch in the given scope.
 * Callers asking for the same URL through the same collection share one in-flight deferred. A
 * collection never keeps more than one entry, because a request for another URL cancels the older
 * deferreds and replaces them. parseEndpointResponse then splits a body into the general status
 * and, only on Success, the endpoint data.
 */
package api.sequencer

import app.error.JsonParseError
import app.renvitro.RenviTroCreator
import app.renvitro.MutableRenviTro
import app.utils.nullIfEmpty
import app.utils.parseJsonTree
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch

internal class ApiRequests(
    private val apiRequestRunner: ApiRequester,
    private val apiRequestCoroutineScope: CoroutineScope,
) {
    // deferreds of the hello.json requests
    private val deferredRequests by lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }

    /**
     * Each set is a Lazy, so callers pass firstSet.value (and so on) as the collection of request
     * to group their calls.
     */
    internal val firstSet = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    internal val secondSet = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    internal val thirdSet = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    internal val fourthSet = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    internal val fifthSet = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    internal val sixthSet = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }

    internal fun appendParams(renviTro: MutableRenviTro, params: Map<String, List<String>>) {
        params.forEach { entry ->
            val key = entry.key
            // A key whose list gives null from nullIfEmpty is set once with a null value.
            // Otherwise setParam runs once per value in list order, e.g. "a" to ["1","2"] calls
            // setParam("a","1") and then setParam("a","2").
            when (val values = entry.value.nullIfEmpty()) {
                null -> renviTro.setParam(key, null)
                else -> {
                    renviTro.apply {
                        values.forEach { setParam(key, it) }
                    }
                }
            }
        }
    }

    /**
     * Both overloads erase to appendParams(MutableRenviTro, Map) on the JVM, so this one needs its
     * own JVM name.
     */
    @JvmName("appendSingleParams")
    internal fun appendParams(renviTro: MutableRenviTro, params: Map<String, String>) {
        val listParams: Map<String, List<String>> = params.mapValues { listOf(it.value) }
        appendParams(renviTro, listParams)
    }

    /**
     * GET of an endpoint's full URL with params; requests in the same collection share one result.
     */
    suspend fun request(url: String, params: Map<String, List<String>>, collection: MutableCollection<RequestUrlAndRequestDeferred> = mutableSetOf()): String? =
        RenviTroCreator.create(url)!!.apply { appendParams(this, params) }.run { getOrCreateRequestDeferred(module, collection) }

    /**
     * A trailing slash on baseUrl is dropped first, so "a/" and "a" both become
     * "a/tordelor/hello.json" rather than one of them getting a double slash.
     */
    suspend fun requestEndpoint(baseUrl: String, params: Map<String, List<String>>): String? {
        // The !! throws NullPointerException if create or module yields null. Every hello.json
        // call shares deferredRequests, so a call for a different URL cancels a pending one.
        return RenviTroCreator.create(baseUrl.removeSuffix("/") + "/tordelor/hello.json")!!
            .apply { appendParams(this, params) }
            .run { getOrCreateRequestDeferred(module!!, this@ApiRequests.deferredRequests) }
    }

    /**
     * The lock is released before await, so waiters don't block each other. runCatching makes a
     * failed fetch complete the deferred exceptionally, and await then rethrows to every waiter.
     * Example: two calls for URL A share one fetch, and a later call for URL B cancels A's
     * deferred, so A's waiters get CancellationException.
     */
    internal suspend fun getOrCreateRequestDeferred(url: String, collection: MutableCollection<RequestUrlAndRequestDeferred>): String? {
        return synchronized(collection) {
            (findActiveRequestDeferred(url, collection) ?: CompletableDeferred<String?>().also { deferred ->
                apiRequestCoroutineScope.launch { deferred.completeWith(runCatching { this@ApiRequests.apiRequestRunner.fetchBody(url) }) }
            }).also {
                // Clearing before adding leaves only the current request in the collection.
                collection.clear()
                collection += RequestUrlAndRequestDeferred(url, it)
            }
        }.await()
    }

    private fun findActiveRequestDeferred(url: String, collection: MutableCollection<RequestUrlAndRequestDeferred>):
        CompletableDeferred<String?>? {
        return synchronized(collection) {
            // Entries that are completed or cancelled are not reused, so repeating a URL after its
            // fetch finished starts a new fetch.
            collection.find { it.requestUrl == url }?.takeIf { it.deferred.isActive }.let { request ->
                collection.filterNot { it == request }.forEach { it.deferred.cancel() }
                request?.deferred
            }
        }
    }

    /**
     * Exceptions thrown by getEndpointApiResponse are not caught here, unlike those from parsing
     * the general status.
     */
    fun <EndpointApiResponseType> parseEndpointResponse(responseJson: String, getEndpointApiResponse: (String) -> EndpointApiResponseType): ApiResponse<EndpointApiResponseType?> {
        val generalApiResponse: GeneralApiResponse = try {
            responseJson.parseJsonTree().run {
                GeneralApiResponse.parseError(this) ?: GeneralApiResponse.parseSuccess(this)
            }
        } catch (e: Exception) {
            GeneralApiResponse.Error(JsonParseError.fromException(e))
        }
        return ApiResponse(
            generalApiResponse,
            if (generalApiResponse is GeneralApiResponse.Success) getEndpointApiResponse(responseJson) else null
        )
    }

    /**
     * Data-class equality on both fields lets filterNot drop exactly the reused entry.
     */
    data class RequestUrlAndRequestDeferred(val requestUrl: String, val deferred: CompletableDeferred<String?>)

    data class MessagingRequestParams(val messagingModuleId: String, val deviceToken: String?, val appId: String?, val deviceId: String?, val passKey: String?)

}
