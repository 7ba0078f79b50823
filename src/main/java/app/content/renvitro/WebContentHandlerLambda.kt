package app.content.renvitro

import androidx.appcompat.app.AppCompatActivity

/**
 * Creates a callback for getting the current activity from the
 * [ActivityLifecycleMonitor][app.activity.ActivityLifecycleMonitor].
 *
 * @param factory the factory holding the activity lifecycle monitor.
 */
class WebContentHandlerLambda(
    private val factory: RenviTroContentRequestHandlerDefaultFactory
) : () -> AppCompatActivity? {
  /**
   * Reads the monitor at call time, not at construction, so the result can be null or differ
   * between calls.
   */
  override fun invoke(): AppCompatActivity? {
    return factory.activityLifecycleMonitor.currentActivity
  }
}
