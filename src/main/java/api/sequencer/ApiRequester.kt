package api.sequencer

import app.network.page.HttpRequestParams
import app.network.page.PageFetcher

/**
 * Runs a request against the given URL and returns the response body text,
 * or null when the response has no body.
 */
class ApiRequester(private val httpRequestRunner: PageFetcher) {

    suspend fun fetchBody(url: String): String? {
        // isForceNetwork is set on every call, so each fetch asks for a network request.
        val http_requestParams = HttpRequestParams(requestUrl = url, isForceNetwork = true )
        val fetchedContent = httpRequestRunner.fetch(http_requestParams)

        return fetchedContent.body?.string()
    }
}
