package app.lock

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch

class SignOutLauncher (private val appLockUi: AppLockUi, private val activity: AppCompatActivity, private val kgoAuthorities: List<String>): () -> Unit {
    override fun invoke() {
        // Launch the sign-out coroutine
        appLockUi.coroutineScope.launch {
            appLockUi.signOutUser(activity, kgoAuthorities)
            // Runs only after signOutUser returns, so content reloads after sign-out completes.
            appLockUi.loadAppContentAfterSignOut()
        }
    }
}
