/*
 * Runs a biometric check before a login request to a URL. show reads an authority from the URL's
 * headers. On the main thread, it starts the biometric prompt if the manager can authenticate, and
 * otherwise calls the caller's failure callback. handleResult routes each result: success hides
 * the UI and calls doLoginRequest, a declined challenge opens a retry-or-logout dialog, and any
 * other result cancels. challengeHandle holds that dialog and is cleared through cancelChallenge.
 */
package app.login

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.renvitro.RenviTroCreator
import app.navigation2.UrlNavigator
import app.utils.createBiometricRequest
import app.utils.dismissIfShowing
import app.utils.isChallengeDeclined
import app.biometric.BiometricAuthenticator
import app.biometric.BiometricAuthenticator.Result
import app.biometric.BiometricManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BiometricAuthenticationChallengeUi(
    private val activity: AppCompatActivity,
    private val coroutineScope: CoroutineScope,
    private val url: String,
    private val doLoginRequest: (String) -> Unit,
    private val onLoginFallback: ((String) -> Unit)?
) {
    // application context, used for the biometric manager and the challenge
    private val appContext: Context = activity.applicationContext

    private var challengeHandle: AlertDialog? = null

    internal val biometricManager: BiometricAuthenticator by lazy {
        BiometricManager(
            appContext = appContext,
            appScope = coroutineScope
        )
    }

    /**
     * Synchronized, so dismissing and clearing the handle happen as one step on this instance.
     */
    @Synchronized
    private fun cancelChallenge() {
        challengeHandle?.let { handle ->
            handle.dismissIfShowing()
        }
        challengeHandle = null
    }

    /**
     * If biometric is available it will show a challenge
     * Else it will call failedToShowChallenge
     */
    fun show(failedToShowChallenge: () -> Unit) {
        // Only the first authority value is used, because the lambda returns from show after
        // launching. failedToShowChallenge below runs only when the URL, its headers or this
        // header yield nothing.
        RenviTroCreator.create(url)?.headers?.get("_kgologin_authority")?.firstOrNull { authority ->
            coroutineScope.launch {
                withContext(Dispatchers.Main) {
                    if (!showIfAvailable(activity, authority)) {
                        failedToShowChallenge()
                    }
                }
            }
            return
        }
        failedToShowChallenge()
    }

    fun showIfAvailable(
        activity: AppCompatActivity,
        authority: String
    ): Boolean {
        val biometricChallenge = createBiometricRequest(appContext)
        if (biometricManager.canAuthenticate(biometricChallenge)) {
            biometricManager.authenticate(biometricChallenge, activity) { result ->
                handleResult(activity, authority, result)

            }
            return true
        }
        return false
    }

    private fun handleResult(
        activity: AppCompatActivity,
        authority: String,
        result: Result
    ) {
        when {
            result is Result.Success -> {
                // Checks the constructor's activity, not the parameter; if it is finishing or
                // destroyed, the result is dropped without hiding or logging in.
                if (this.activity.isFinishing || this.activity.isDestroyed) return
                hide()
                doLoginRequest(url)
            }

            result.isChallengeDeclined() -> {
                // The earlier dialog is dismissed before the new one is stored, so only one handle
                // is kept.
                cancelChallenge()
                challengeHandle = UrlNavigator.showBiometricPrompt(
                    activity,
                    {
                        showIfAvailable(activity, authority)
                    },
                    {
                        // Sign-out runs when the authority has no logout URL or onLoginFallback is
                        // null, since either makes this let expression null.
                        if (ExplicitLogoutCommand().getLogoutApiUrl(authority)?.let { url ->
                                onLoginFallback?.invoke(url)
                            } == null) {
                            coroutineScope.launch {
                                ExplicitLogoutCommand().signOut(
                                    activity = activity,
                                    authorities = listOf(authority)
                                )
                            }
                        }
                    }
                )
            }

            else -> {
                // The manager is cancelled here and again inside hide on the main thread.
                biometricManager.cancel()
                hide()
            }
        }
    }

    private fun hide() {
        coroutineScope.launch {
            withContext(Dispatchers.Main) {
                biometricManager.cancel()
                cancelChallenge()
            }
        }
    }
}
