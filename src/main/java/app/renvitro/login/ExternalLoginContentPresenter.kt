/*
 * Starts the tab login screen at most once at a time. A flag set under this object's lock blocks
 * further launches. The flag is cleared only when the activity monitor reports state 3 while
 * TabLoginActivity is current. showLoginContent also refuses while that activity is already in
 * front.
 */
package app.renvitro.login

import android.content.Intent
import app.activity.ActivityLifecycleMonitor
import app.utils.addOnPropertyChanged
import app.dialogs.KgoLoginUtils
import app.renvitro.LinkInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import welbemex.tordelor.activity.LoginActivity
import welbemex.tordelor.activity.TabLoginActivity

class ExternalLoginContentPresenter(
    private val coroutineScope: CoroutineScope,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor
) {
    private var loginShown = false

    init {
        activityLifecycleMonitor.addOnPropertyChanged { _, state ->
            if (state == 3) {
                val currentActivity = activityLifecycleMonitor.currentActivity
                if (currentActivity is TabLoginActivity) {
                    loginShown = false
                }
            }
        }
    }

    fun showLoginContent(loginRenviTro: LinkInfo): Boolean {
        synchronized(this) {
            if (!loginShown && activityLifecycleMonitor.currentActivity !is TabLoginActivity) {
                loginShown = true
                coroutineScope.launch {
                    // Runs after showLoginContent has returned true, so the launch itself is not
                    // awaited. The intent clears the existing task and top activities and starts
                    // the login screen for a result with request code 30.
                    val activity = activityLifecycleMonitor.getActivity()!!
                    val intent = Intent(activity, TabLoginActivity::class.java)
                    intent.putExtra(LoginActivity.TAG, KgoLoginUtils.createLoginExtra(activity, loginRenviTro))
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivityForResult(intent, 30)
                }
                return true
            }
            return false
        }
    }
}
