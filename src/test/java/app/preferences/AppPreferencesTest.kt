/*
 * Checks AppPreferences as a store over the app's SharedPreferences: plain puts and gets, the
 * stored root server used as base URL, notification registration, and the site list kept as JSON.
 */
package app.preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    /** Starts from an empty store: the app's start has stored its own site. */
    @Before
    fun init() {
        AppPreferences.init(RuntimeEnvironment.getApplication())
        AppPreferences.clear()
    }

    @Test
    fun storesWhatCallersWriteUntilCleared() {
        AppPreferences.putBoolean("locationPermissionsRefused", true)
        // LastRootServer is the key behind both getRootServer and getBaseUrl.
        AppPreferences.putString("LastRootServer", "http://127.0.0.1:9/site")
        assertTrue(AppPreferences.getPreferences().getBoolean("locationPermissionsRefused", false))
        assertEquals("http://127.0.0.1:9/site", AppPreferences.getRootServer())
        assertEquals("http://127.0.0.1:9/site", AppPreferences.getBaseUrl())

        AppPreferences.clear()
        assertFalse(AppPreferences.getBoolean("locationPermissionsRefused", false))
        // After clear, the base URL falls back to defaultUrl.
        assertEquals(AppPreferences.defaultUrl(), AppPreferences.getBaseUrl())
    }

    @Test
    fun registeredOnlyWithDeviceIdAndPassKey() {
        // Registration needs both a device id and a pass key; storing null for the pass key undoes
        // it.
        AppPreferences.putString("notifications.device_id", "d1")
        assertFalse(AppPreferences.isRegistered())
        AppPreferences.putString("notifications.pass_key", "k1")
        assertTrue(AppPreferences.isRegistered())
        AppPreferences.putString("notifications.pass_key", null)
        assertFalse(AppPreferences.isRegistered())
    }

    @Test
    fun siteInfoComesFromTheStoredSitesList() {
        assertNull(AppPreferences.getSiteInfo("north"))
        // Sites are looked up under the sites object of the stored JSON; a missing store or an
        // unknown key gives null.
        AppPreferences.putString(AppPreferences.SITES_JSON, """{"sites":{"north":{"rootURL":"http://127.0.0.1:9/n"}}}""")
        assertEquals("http://127.0.0.1:9/n", AppPreferences.getSiteInfo("north")!!.getString("rootURL"))
        assertNull(AppPreferences.getSiteInfo("south"))
    }
}
