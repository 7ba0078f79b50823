/*
 * Captures an activity, splash dialog and authority list so a no-argument callback can later pass
 * them to showLockPromptIfNeeded.
 */
package app.lock

import androidx.appcompat.app.AppCompatActivity
import app.splash.SplashDialogFragment

class ShowAuthDialogAction (private val appLockUi: AppLockUi, private val activity: AppCompatActivity, private val result: SplashDialogFragment, private val kgoAuthorities: List<String>): () -> Unit {
    override fun invoke() {
        appLockUi.showLockPromptIfNeeded(activity, result, kgoAuthorities)
    }
}
