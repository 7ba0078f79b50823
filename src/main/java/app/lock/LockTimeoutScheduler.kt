/*
 * Locks the app once it has stayed in the background for the repository's lock timeout. A
 * LockTimerListener registered at construction schedules a ScheduledLockTask on a shared Timer
 * when the foreground state turns false, and cancels the pending task when it turns true; the task
 * locks through the repository and then clears itself. Scheduling, cancelling and the task body
 * all synchronize on the scheduler, so pendingTask only changes under its monitor.
 */
package app.lock

import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import java.util.Timer
import java.util.TimerTask

class LockTimeoutScheduler(
    activityLifecycleMonitor: ActivityLifecycleMonitor,
    val appLockRepository: AppLockRepository
) {
    /**
     * Only the most recently scheduled task is tracked.
     */
    private var pendingTask: TimerTask? = null

    /**
     * Created on the first background event; the one Timer thread runs every scheduled task.
     */
    private val timer: Timer by lazy {
        Timer()
    }

    /**
     * Listens to the lifecycle monitor and, when the app leaves the foreground,
     * starts a timer if a lock timeout is set
     */
    class LockTimerListener(
        private val activityLifecycleMonitor: ActivityLifecycleMonitor,
        private val scheduler: LockTimeoutScheduler
    ) : Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // data binding property id of the foreground state
            when (propertyId) {
                1 -> with(scheduler) {
                    if (activityLifecycleMonitor.isActivityInForeground) {
                        cancelTimer()
                    } else {
                        synchronized(scheduler) {
                            // A null timeout schedules nothing. For example, 30000 runs the lock
                            // 30 seconds after the app goes to the background, unless a return to
                            // the foreground cancels it first.
                            val timeout = appLockRepository.lockTimeoutMillis
                            timeout?.let {
                                val task = ScheduledLockTask(this)
                                pendingTask = task
                                timer.schedule(task, it)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        activityLifecycleMonitor.addOnPropertyChangedCallback(
            LockTimerListener(activityLifecycleMonitor, this)
        )
    }

    @Synchronized
    fun cancelTimer() {
        pendingTask?.cancel()
        pendingTask = null
    }
}
