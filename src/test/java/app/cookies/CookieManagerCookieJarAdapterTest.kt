/*
 * Checks CookieManagerCookieJarAdapter, an OkHttp cookie jar object backed by the WebView's
 * CookieManager. Cookies saved from OkHttp responses appear in the WebView store, and cookies the
 * WebView sets load for OkHttp requests. An update reaches both the store and the saved
 * global-preferences entry. clearSession removes session cookies but keeps one with an expiry
 * date.
 */
package app.cookies

import android.os.Looper
import android.webkit.CookieManager
import app.preferences.AppPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CookieManagerCookieJarAdapterTest {
    private val url = "http://127.0.0.1:9/app/".toHttpUrl()
    private val jar get() = CookieManagerCookieJarAdapter

    private fun names() = jar.loadForRequest(url).map { it.name }.toSet()

    @Test
    fun jarAndWebViewShareCookiesAndClearSessionKeepsPersistentOnes() {
        // The jar writes into the global preferences, so AppPreferences is initialised before it
        // is used.
        AppPreferences.init(RuntimeEnvironment.getApplication())
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=1")!!))
        // What OkHttp saved is in the WebView's store, and what the WebView sets goes out with OkHttp requests.
        assertTrue(CookieManager.getInstance().getCookie(url.toString()).contains("session=1"))
        // An Expires date far ahead makes this a persistent cookie, the kind clearSession is
        // expected to keep.
        CookieManager.getInstance().setCookie(url.toString(), "kept=2; Expires=Fri, 01 Jan 2100 00:00:00 GMT")
        assertEquals(setOf("session", "kept"), names())
        // The server updates the cookie: the jar's store and its saved data hold the new value.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=2")!!))
        assertEquals(listOf("session=2"), jar.getCookiesByUrl(listOf(url)).getValue(url).map { "${it.name}=${it.value}" })
        assertTrue(AppPreferences.getGlobalPreferences().getString("cookie_item_repository_data", null)!!.contains("session=2"))

        val done = CountDownLatch(1)
        jar.clearSession { done.countDown() }
        // clearSession reports through a callback. Between 10 ms waits the main looper is idled so
        // work posted there can finish, for at most about five seconds in all.
        repeat(500) { if (!done.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(setOf("kept"), names())
    }
}
