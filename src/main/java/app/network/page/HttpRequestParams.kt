/*
 * Inputs for PageFetcher.fetch; method defaults to GET, headers may be null.
 */
package app.network.page

data class HttpRequestParams(
    val requestUrl: String,
    val method: String = "GET",
    val headers: Map<String, String>? = null,
    val isForceNetwork: Boolean = false,
)
