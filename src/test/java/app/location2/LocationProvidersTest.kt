/*
 * Checks location lookup in two layers: BestServiceLocationProvider, which under Robolectric falls
 * back to the platform LocationManager, and LocationProviderLocationRepository, which caches a
 * fix. The provider tests feed a fake GPS fix through the shadowed LocationManager and read the
 * first result of the returned flow. The repository test counts calls to a stub provider while it
 * moves an injected clock by hand.
 */
package app.location2

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityLifecycleMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationProvidersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(LocationManager::class.java)
    private val monitor = ActivityLifecycleMonitor()

    @Before
    fun setUp() {
        // Fine-location permission and an enabled GPS provider are the conditions the
        // LocationManager path runs under in every test here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        monitor.onActivityStarted(Robolectric.buildActivity(AppCompatActivity::class.java).get())
    }

    /**
     * Runs one request with the given time-out and, when fix is non-null, feeds that fix in;
     * returns the first LocationResult2 the flow emits.
     */
    private fun firstResult(timeoutMillis: Long?, fix: Location?) = runBlocking {
        // Without Play Services (as under Robolectric) the LocationManager provider is chosen.
        val provider = BestServiceLocationProvider(app, monitor, emptyFlow())
        val config = LocationRequestConfig(LocationRequestConfig.Accuracy.HIGH, 1000L, 500L, 0f, timeoutMillis)
        // Dispatchers.Unconfined starts collecting at once on this thread, up to its first
        // suspension, so the request is already listening before the fix is simulated below.
        val result = async(Dispatchers.Unconfined) { provider.configureLocation(config).first() }
        if (fix != null) {
            shadowOf(locationManager).simulateLocation(fix)
            // Idling the main looper delivers the callbacks that the simulated fix posted.
            shadowOf(Looper.getMainLooper()).idle()
        }
        result.await()
    }

    @Test
    fun withoutPlayServicesTheLocationManagerGivesTheFix() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.1; longitude = -75.2 }
        // The cast fails the test if an error comes back instead of a location.
        val result = firstResult(5000L, fix) as LocationResult2.Success
        assertEquals(40.1, result.location.latitude, 0.0)
        assertEquals(-75.2, result.location.longitude, 0.0)
    }

    @Test
    fun noFixWithinTheTimeoutGivesResolutionRequired() {
        assertEquals(
            LocationResult2.Error(LocationException.ResolutionRequiredException),
            firstResult(50L, null)
        )
    }

    @Test
    fun aFixIsReusedWhileFreshAndSurvivesARestart() = runBlocking {
        // The repository reads the time through the { now } lambda, so the test sets it by hand in
        // milliseconds.
        var now = 1000L
        var asked = 0
        val provider = object : LocationProvider {
            override fun configureLocation(locationRequestConfig: LocationRequestConfig) = flow {
                // Counts how often the repository really asks the provider.
                asked++
                emit(LocationResult2.Success(Location("gps").apply { latitude = 1.5 }))
            }
        }
        val config = LocationRequestConfig(LocationRequestConfig.Accuracy.LOW, 1000L, 500L, 0f, null)
        val prefs = app.getSharedPreferences("location", 0)
        // A new repository is built for each call and shares only the prefs, so a reused fix has
        // to come from SharedPreferences, not memory; 60000 is the freshness window traced below.
        fun repository() = LocationProviderLocationRepository(provider, config, 60000L, { now }, { prefs })

        repository().getLocationResult()
        // 61000 - 1000 = 60000 ms, still within the 60000 window, so the stored fix is returned
        // and the provider is not asked again.
        now = 61000L
        val restored = repository().getLocationResult() as LocationResult2.Success
        assertEquals(1, asked)
        assertEquals(1.5, restored.location.latitude, 0.0)
        // One more millisecond makes the age 60001, past the window, so the provider is asked a
        // second time.
        now = 61001L
        repository().getLocationResult()
        assertEquals(2, asked)
    }
}
