/*
 * Connects OkHttp's cookie jar to the WebView cookie store, so HTTP requests and web views share
 * the same cookies. Responses write cookies to CookieManager and to a preferences-backed cache
 * that keeps each full Set-Cookie header, and requests read them back. Clearing runs through
 * Handler posts and coroutines. The selective clear takes a snapshot of the cookies, removes
 * everything, then adds back the ones it keeps.
 */
package app.cookies

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import app.preferences.AppPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.net.CookieHandler
import kotlin.coroutines.suspendCoroutine

object CookieManagerCookieJarAdapter : CookieJar {

    /**
     * Runs on first access of the object and makes the JVM-wide default CookieHandler use the same
     * CookieManager.
     */
    init {
        CookieHandler.setDefault(
            CookieManagerAdapter(androidCookieManager = getCookieManager())
        )
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        addCookies(url, cookies)
        getCookieManager().flush()
    }

    @Synchronized
    fun addCookies(
        url: HttpUrl,
        cookies: List<Cookie>
    ) {
        cookies.forEach {
            val urlString: String = url.toString()
            getCookieManager().setCookie(urlString, it.toString())
            // The cache keeps the full header, keyed by domain plus path and by name; for example,
            // "example.com" and "/" give "example.com/".
            cookieCache.addCookieItem(
                CookieItem(
                    domainAndPath = it.domain + it.path,
                    name = it.name,
                    setCookieHeader = it.toString()
                )
            )
        }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val urlString: String = url.toString()
        // A null cookie string gives an empty list, and entries that Cookie.parse rejects are
        // dropped.
        return getCookieManager().getCookie(urlString)
            ?.split(";")
            ?.mapNotNull { Cookie.parse(url, it) }
            ?.toList()
            ?: emptyList()
    }

    suspend fun clearAllCookies() {
        suspendCoroutine<Unit> { clearAllCookies(ClearAllCallback(it)) }
    }

    private fun clearAllCookies(callback: ClearAllCallback) {
        // Threads without a looper, such as coroutine dispatcher threads, fall back to the main
        // looper.
        val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        handler.post(InvokeRunnable {
            getCookieManager().removeAllCookies(callback)
        })
    }

    // Removes the session cookies on the looper thread, then notifies the callback.
    fun clearSession(callback: (() -> Unit)?) {
        GlobalScope.launch {
            suspendCoroutine<Unit> { continuation ->
                val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
                handler.post(InvokeRunnable {
                    getCookieManager().removeSessionCookies(SessionCookieRemovalCallback(continuation))
                })
            }
            callback?.invoke()
        }
    }

    @Synchronized
    fun clearAllCookiesExcept(
        urlsToCheck: Collection<HttpUrl>,
        predicateCookiesToKeep: (url: HttpUrl, cookie: Cookie) -> Boolean,
        callback: (() -> Unit)?
    ) {
        val cookiesByUrl = getCookiesByUrl(urlsToCheck)
        // Filter cookies from urls based on the predicate.
        val cookiesToResetByUrl = mutableListOf<Pair<HttpUrl, List<Cookie>>>()
        // Only cookies for which the predicate returns true are added back later.
        cookiesByUrl.forEach { (url, cookies) ->
            val cookiesToReset = cookies.filter { predicateCookiesToKeep(url, it) }
            cookiesToResetByUrl.add(Pair(url, cookiesToReset))
        }
        // Clear all cookies from CookieManager, then set the cookies we want to keep.
        GlobalScope.launch {
            clearAllCookies()
            cookiesToResetByUrl.forEach { (url, cookies) ->
                addCookies(url, cookies)
            }
            getCookieManager().flush()
            callback?.invoke()
        }
    }

    fun getCookieManager(): CookieManager {
        return CookieManager.getInstance()
    }

    /**
     * CookieManager returns only names and values, so each cookie is rebuilt from its cached
     * header; cookies missing from the cache are dropped.
     */
    fun getCookiesByUrl(urls: Collection<HttpUrl>): Map<HttpUrl, Collection<Cookie>> = urls.associateWith { url ->
        loadForRequest(url).mapNotNull { cookie ->
            cookieCache.cookieItemData.findCookie(cookieCache.cookieItemData.items, url, cookie.name)?.let { Cookie.parse(url, it.setCookieHeader) }
        }
    }

    internal val cookieCache: CookieItemStore = CookieItemStore { AppPreferences.getGlobalPreferences() }
}
