package app.lock

import java.util.TimerTask

/**
 * Task that gets scheduled to lock the app and cancel any pending scheduled tasks
 */
class ScheduledLockTask(private val owner: LockTimeoutScheduler) : TimerTask() {

    override fun run() {
        // Holding the scheduler lock means a concurrent cancelTimer cannot run between locking the
        // app and clearing pendingTask.
        synchronized(owner) {
            owner.appLockRepository.lockApp()
            owner.cancelTimer()
        }
    }
}
