package welbemex.tordelor.fragment

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import edu.ksom.webmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import welbemex.tordelor.AppStart
import welbemex.tordelor.application.TordelorApplication
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoggingSettingTest {
    @Test
    fun theSettingsScreensSwitchTurnsTheAppsDiagnosticsOnAndSchedulesTheirSwitchOff() {
        val app = RuntimeEnvironment.getApplication()
        val analytics = TordelorApplication.instance.components.analytics
        assertFalse(analytics.isLoggingEnabled())
        // The intent Android sends for the app's preferences opens the settings screen.
        val intent = Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name) as Class<AppCompatActivity>
        val visit = {
            val fragment = Robolectric.buildActivity(type, intent).setup().get().supportFragmentManager.fragments.single() as SettingsFragment
            shadowOf(Looper.getMainLooper()).idle()
            fragment
        }
        val fragment = visit()
        assertEquals(app.getString(R.string.enable_logging_title), fragment.preferenceScreen.getPreference(0).title)
        // "Enable logging" on: logging is on, and the work that turns it off in five days is enqueued.
        fragment.listView.getChildAt(0).performClick()
        assertTrue(analytics.isLoggingEnabled())
        val workManager = WorkManager.getInstance(app)
        val enqueued = { workManager.getWorkInfosByTag(SettingsFragment.LoggingTimeoutWorker::class.java.name).get().filter { it.state == WorkInfo.State.ENQUEUED } }
        val delay = Executors.newSingleThreadExecutor().submit<Long> {
            (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(enqueued().single().id.toString())!!.initialDelay
        }
        assertEquals(TimeUnit.DAYS.toMillis(5), delay.get())
        // Off again: logging is off and the switch-off is cancelled; on once more in the same visit schedules it again.
        fragment.listView.getChildAt(0).performClick()
        assertFalse(analytics.isLoggingEnabled())
        assertEquals(emptyList<WorkInfo>(), enqueued())
        fragment.listView.getChildAt(0).performClick()
        assertEquals(1, enqueued().size)
        // Off in a later visit cancels the switch-off scheduled in the earlier one.
        val later = visit()
        later.listView.getChildAt(0).performClick()
        assertFalse(analytics.isLoggingEnabled())
        assertEquals(emptyList<WorkInfo>(), enqueued())
        // On again, and when the switch-off runs (as the scheduler starts it five days on; the test can't move the wall clock), logging ends off.
        later.listView.getChildAt(0).performClick()
        assertTrue(analytics.isLoggingEnabled())
        (workManager as WorkManagerImpl).startWork(enqueued().single().id.toString())
        AppStart.idleUntil { !analytics.isLoggingEnabled() }
        assertFalse(analytics.isLoggingEnabled())
    }
}
