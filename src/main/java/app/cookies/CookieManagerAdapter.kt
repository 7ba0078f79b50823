/*
 * Finds the Android cookie string for the URI and returns it as the only value of a single Cookie
 * header.
 */
package app.cookies

import java.net.CookieManager
import java.net.CookieStore
import java.net.URI

/**
 * Adapts an Android [android.webkit.CookieManager] to a [java.net.CookieManager]. Only reading cookies is supported.
 *
 */
class CookieManagerAdapter(private val androidCookieManager: android.webkit.CookieManager): CookieManager() {

    override fun get(uri: URI?, requestHeaders: Map<String, List<String>>?): Map<String, List<String>> {
        // A null URI, or a URL with no stored cookie, gives a map with no Cookie entry.
        return uri?.toString()?.let { url ->
            val headers = mutableMapOf<String, List<String>>()
            androidCookieManager.getCookie(url)?.let { cookie ->
                headers["Cookie"] = listOf(cookie)
            }
            headers
        } ?: emptyMap()
    }

    override fun getCookieStore(): CookieStore { throw UnsupportedOperationException() }

    override fun put(
        uri: URI?,
        responseHeaders: Map<String, List<String>>?
    ) { /* Stub */ }
}
