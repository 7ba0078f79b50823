package app.lock

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch

class SignOutLauncher (private val appLockUi: AppLockUi, private val activity: AppCompatActivity, private val kgoAuthorities: List<String>): () -> Unit {
    override fun invoke() {
        // Launch the sign-out coroutine
        appLockUi.coroutineScope.launch {
            appLockUi.signOutAsync(activity, kgoAuthorities)
            // Runs only after signOutAsync returns, so content reloads after sign-out completes.
            appLockUi.loadAppContentAfterSignOut()
        }
    }
}
