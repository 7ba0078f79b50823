/*
 * Shows an alert saying no biometric is configured. The negative button dismisses through
 * appLockUi, and a positive button that opens settings is added only when appLockUi reports
 * security settings are available.
 */
package app.lock

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import edu.ksom.webmobile.R

class ShowNoBiometricDialog (private val activity: AppCompatActivity, private val appLockUi: AppLockUi) {
    operator fun invoke() {
        val dialogBuilder = AlertDialog.Builder(activity)

        dialogBuilder.setMessage(R.string.biometric_not_configured_message)
        dialogBuilder.setTitle(R.string.biometric_not_configured_title)
        // Back presses and outside taps cannot close it, so the user has to choose a button.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setNegativeButton(R.string.biometric_not_configured_negative_button, DismissActionClickListener(appLockUi))

        // Only add the positive button if security settings are available
        if (appLockUi.isSecuritySettingsAvailable()) {
            dialogBuilder.setPositiveButton(R.string.biometric_not_configured_positive_button, StartIntentClickListener(appLockUi, activity))
        }

        dialogBuilder.show()
    }
}
