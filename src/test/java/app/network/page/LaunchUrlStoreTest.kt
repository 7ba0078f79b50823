/*
 * Checks where LaunchUrlStore takes the launch URL from: the manifest's TordelorURL meta-data by
 * default, and the same key in the given SharedPreferences once it is set.
 */
package app.network.page

import android.content.Context
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchUrlStoreTest {

    private val app = RuntimeEnvironment.getApplication()
    private val metaData = app.packageManager
        .getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
    private val prefs = app.getSharedPreferences("launch", Context.MODE_PRIVATE)

    @Test
    fun launchUrlComesFromTheManifestUntilTheUserPicksAnotherSite() {
        val manifestUrl = metaData.getString("TordelorURL")!!
        // With nothing stored, the state flow has exactly one replayed value, a LocationSwitch on
        // the manifest URL.
        assertEquals(manifestUrl, (LaunchUrlStore(metaData, prefs).switchState.replayCache.single() as LocationSwitch).baseUrl)

        // apply() updates the in-memory preferences at once, so a new store sees the value
        // straight away.
        prefs.edit().putString("TordelorURL", "http://127.0.0.1:9/other/").apply()
        assertEquals("http://127.0.0.1:9/other/", LaunchUrlStore(metaData, prefs).resolveLaunchUrl())
    }
}
