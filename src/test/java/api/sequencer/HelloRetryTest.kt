/*
 * Checks that a hello answered with error code 9 is sent again with the device location, and that
 * a hello cancelled while it waits for a fix does not hold up the next. A local HTTP server
 * records every query and replies with the error unless the query carries _renvitro_lat=42.5. The
 * location provider never emits on its first lookup and gives a fix on later ones, so the second
 * hello can succeed.
 */
package api.sequencer

import android.content.Context
import android.location.Location
import android.os.Bundle
import app.content.error.ContentRequestErrorHandler
import app.location2.LocationProvider
import app.location2.LocationProviderLocationRepository
import app.location2.LocationRequestConfig
import app.location2.LocationResult2
import app.network.page.LaunchUrlStore
import app.network.page.PageFetcher
import app.renvitro.RenviTroCreator
import app.utils.resources.ResourceProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class HelloRetryTest {

    @Test
    fun locationNeededAsksAgainWithTheDeviceLocation() {
        val queries = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, which base then uses.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/tordelor/hello.json") { exchange ->
            val query = exchange.requestURI.query
            synchronized(queries) { queries += query }
            val body = if (query?.contains("_renvitro_lat=42.5") == true) """{"command":"hello","response":{"rootURL":"$base"}}"""
            else """{"command":"hello","error":{"code":9,"title":"Location needed","message":""}}"""
            // The body is ASCII, so its character count is also its byte count.
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.write(body.toByteArray())
            exchange.close()
        }
        server.start()
        // RenviTroCreator's URL and id lookups are pointed at the local server.
        RenviTroCreator.getAppUrl = { base }
        RenviTroCreator.getBaseUrl = { base }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
        val app = RuntimeEnvironment.getApplication()
        // One preferences file backs the launch URL store, the location repository and the
        // settings cache.
        val prefs = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        var lookups = 0
        val device = object : LocationProvider {
            // The first lookup never gets a fix; later ones do.
            override fun configureLocation(locationRequestConfig: LocationRequestConfig) =
                if (lookups++ == 0) flow<LocationResult2> { awaitCancellation() }
                else flowOf(LocationResult2.Success(Location("test").apply { latitude = 42.5; longitude = -71.1 }))
        }
        // The sequencer's own flows never run: only the hello asked for below goes out.
        val idle = CoroutineScope(Executor { }.asCoroutineDispatcher())
        // The launch URL store gets the server's base as TordelorURL; the error handler throws if
        // it ever needs an activity.
        val sequencer = ApiSequencer(
            app, idle, ResourceProvider(app), ApiRequester(PageFetcher()), device,
            LaunchUrlStore(Bundle().apply { putString("TordelorURL", base) }, prefs),
            emptyFlow(), emptyFlow(), emptyFlow(),
            { config, maxAge -> LocationProviderLocationRepository(device, config, maxAge, System::currentTimeMillis) { prefs } },
            ContentRequestErrorHandler(ResourceProvider(app)) { error("no activity") },
            { SettingsCache { prefs } }, { }, { null },
        )
        val reply = runBlocking {
            // A hello cancelled while it waits for a fix does not hold up the next one.
            val cancelled = launch { sequencer.doHelloRequest(base, emptyMap()) }
            // The delay gives the first hello time to reach its location wait before it is
            // cancelled.
            delay(1000)
            cancelled.cancelAndJoin()
            // The timeout fails the test if the second hello stays blocked.
            withTimeout(5000) { sequencer.doHelloRequest(base, emptyMap()) }
        }
        server.stop(0)

        assertEquals(base, ResponseExtractor(reply!!).baseUrl)
        // Three queries reach the server in all, including the one with the latitude that got the
        // reply.
        assertEquals(3, queries.size)
        // The first attempt has no fresh fix to send.
        assertFalse(queries[0].orEmpty().contains("_renvitro_lat"))
    }
}
