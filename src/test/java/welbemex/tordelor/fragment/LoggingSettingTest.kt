package welbemex.tordelor.fragment

import androidx.preference.PreferenceManager
import edu.ksom.webmobile.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import welbemex.tordelor.application.TordelorApplication

@RunWith(RobolectricTestRunner::class)
class LoggingSettingTest {
    @Test
    fun theSettingsSwitchTurnsTheAppsDiagnosticsOn() {
        val app = RuntimeEnvironment.getApplication()
        val analytics = TordelorApplication.instance.components.analytics
        assertFalse(analytics.isLoggingEnabled())
        // What the settings screen's "Enable logging" switch writes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.enable_logging_preference_key), true).commit()
        assertTrue(analytics.isLoggingEnabled())
    }
}
