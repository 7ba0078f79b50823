/*
 * Runs PageInterceptor inside an OkHttp client against a local JDK HttpServer whose replies are
 * picked by path. The client's own redirect following is off, so each redirect, retry and
 * background-refresh failure seen here comes from the interceptor.
 */
package app.network.page

import app.renvitro.RenviTroCreator
import com.sun.net.httpserver.HttpServer
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PageInterceptorTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Read lazily because the server binds port 0 and only then knows its real port.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"
    private val interceptor = PageInterceptor()
    private val client = OkHttpClient.Builder()
        .cache(Cache(RuntimeEnvironment.getApplication().cacheDir, 1L shl 20))
        .followRedirects(false).addInterceptor(interceptor).build()
    private var gatewayTimeouts = 0

    @Before
    fun start() {
        RenviTroCreator.getAppUrl = { base }
        RenviTroCreator.getBaseUrl = { base }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
        interceptor.headersCallback = { }
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Picks the status and Location per path; /loop redirects to itself forever.
            val (code, location) = when {
                path == "/moved" -> 302 to "/page"
                path == "/created" -> 201 to "/page"
                path == "/loop" -> 302 to "/loop"
                // Post-increment: the first /busy request sees 0 and gets a 504, and every later
                // one gets a 200.
                path == "/busy" && gatewayTimeouts++ == 0 -> 504 to null
                path == "/same" -> 304 to null
                path == "/private" -> 401 to null
                else -> 200 to null
            }
            location?.let { exchange.responseHeaders.add("Location", it) }
            // The body is the path that answered, so a test can tell where a redirect ended.
            val body = path.toByteArray()
            // A 304 carries no body, so -1 is passed as its length and nothing is written.
            exchange.sendResponseHeaders(code, if (code == 304) -1 else body.size.toLong())
            if (code != 304) exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun get(path: String, background: Boolean = false) = client.newCall(
        Request.Builder().url(base + path).apply {
            // Background requests are marked by a map tag under Any with backgroundRequest set to
            // true.
            if (background) tag(Any::class.java, hashMapOf("backgroundRequest" to "true"))
        }.build()
    ).execute()

    @Test
    fun redirectsAndA504AreFollowedUpToElevenTimes() {
        get("/moved").use { assertEquals("/page", it.body!!.string()) }
        // A 201 with a Location counts as a redirect.
        get("/created").use { assertEquals("/page", it.body!!.string()) }
        // Online, a 504 is asked again from the network.
        get("/busy").use { assertEquals(200, it.code) }
        // /loop never settles, so the interceptor gives up with this IOException.
        assertEquals("Hit max redirects", assertThrows(IOException::class.java) { get("/loop") }.message)
    }

    @Test
    fun aBackgroundRefreshFailsOnNotModifiedAndOnUnauthorized() {
        // In the background, a 304 and a 401 are errors rather than responses.
        assertEquals("Cache is up to date", assertThrows(IOException::class.java) { get("/same", background = true) }.message)
        assertThrows(PageInterceptor.UnauthorizedException::class.java) { get("/private", background = true) }
    }
}
