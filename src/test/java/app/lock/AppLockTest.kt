/*
 * Exercises LockTimeoutScheduler end to end: an activity going to the background starts the lock
 * time-out, coming back before it runs out cancels it, and staying away past it marks
 * AppLockRepository2 locked with the authority that set the time-out.
 */
package app.lock

import android.app.Activity
import app.activity.ActivityLifecycleMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppLockTest {

    @Test
    fun locksOnlyAfterItsTimeOutInTheBackground() {
        val app = RuntimeEnvironment.getApplication()
        // Registered with the application so the Robolectric activity's lifecycle calls reach the
        // monitor.
        val monitor = ActivityLifecycleMonitor().also { app.registerActivityLifecycleCallbacks(it) }
        val repository = AppLockRepository2 { app.getSharedPreferences("app-lock-test", 0) }
        // The login reply gives the time-out in seconds.
        repository.storeLockTimeout("sso", 1)
        repository.unlock()
        LockTimeoutScheduler(monitor, repository)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()

        activity.pause().stop()
        Thread.sleep(600)
        activity.restart().resume()
        // 600 + 800 ms exceed the 1 s time-out in total, so no lock here means the return to the
        // foreground stopped the count.
        Thread.sleep(800)
        assertFalse("back in time: no lock", repository.appLockResult.isLocked)

        activity.pause().stop()
        Thread.sleep(300)
        assertFalse("not before the time-out", repository.appLockResult.isLocked)
        Thread.sleep(1200)
        assertTrue(repository.appLockResult.isLocked)
        assertEquals(listOf("sso"), repository.appLockResult.kgoAuthorities)
    }
}
