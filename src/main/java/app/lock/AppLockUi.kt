/*
 * Shows and dismisses the biometric lock UI in step with the app lock state and the activity
 * lifecycle. When the lifecycle monitor reports a change while the repository is locked, a
 * coroutine covers the content activity with an obscuring splash dialog, waits, and then either
 * starts a biometric challenge or, if the device cannot authenticate, signs out the listed kgo
 * authorities and shows a no-biometric dialog. A declined, system-canceled or timed-out challenge
 * replaces the current prompt with one from UrlNavigator, and a lockout signs out. When the
 * repository reports an unlock, the splash dialog, the running challenge and the prompt are
 * dismissed, with dialogRef and activePrompt as the state shared by these paths.
 */
package app.lock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import app.activity.ActivityLifecycleMonitor
import app.biometric.BiometricAuthenticator
import app.biometric.BiometricManager
import app.biometric.BiometricRequest
import app.content.InteropChecker
import app.extensions.ScrollState
import app.navigation2.UrlNavigator
import app.preferences.AppPreferences
import app.splash.SplashDialogFragment
import app.splash.SplashDismissAction
import app.utils.dismissIfShowing
import app.utils.dismissWithArgs
import app.utils.isChallengeDeclined
import edu.ksom.webmobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.tordelor.content.TordelorContentActivity
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Controls the UI for the biometric lock
 */
class AppLockUi(
    context: Context,
    val coroutineScope: CoroutineScope,
    private val appLockRepository: AppLockRepository,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val versionCheckActivityHelper: InteropChecker,
    private val signOut: suspend (List<String>) -> Unit,
    val loadAppContentAfterSignOut: () -> Unit
) {

    /**
     * The application context is kept instead of the passed one, so the authenticator and the
     * string lookups never hold on to the caller's context when that is an activity.
     */
    private val appContext = context.applicationContext

    val securitySettingsIntent by lazy {
        Intent(Settings.ACTION_SECURITY_SETTINGS)
    }

    /**
     * Built on first use, which may be the unlock callback's cancel() if no challenge has run yet.
     */
    private val biometricAuthenticator: BiometricAuthenticator by lazy {
        BiometricManager(appContext, coroutineScope)
    }

    /**
     * Weakly held so a destroyed splash dialog can still be collected; it is set once the dialog
     * is shown or found, and cleared under this object's lock when the repository unlocks.
     */
    var dialogRef: WeakReference<SplashDialogFragment>? = null
    /**
     * The fallback prompt from UrlNavigator; the lifecycle listener does not show the lock while
     * it is showing, and clearPrompt dismisses it before a replacement is stored.
     */
    private var activePrompt: AlertDialog? = null

    /**
     * Synchronized on this instance, the same monitor the unlock path uses when it clears
     * dialogRef.
     */
    @Synchronized
    private fun clearPrompt() {
        activePrompt?.dismissIfShowing()
        activePrompt = null
    }

    /**
     * An empty query result gives false, so no activity is started for an intent that nothing
     * resolves.
     */
    fun isSecuritySettingsAvailable(): Boolean {
        val packageManager = appContext.packageManager
        val intentList = packageManager.queryIntentActivities(securitySettingsIntent, PackageManager.MATCH_DEFAULT_ONLY)
        return intentList.isNotEmpty()
    }

    /**
     * Listens to app lock and activity lifecycle changes
     */
    init {
        appLockRepository.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                // data binding property id of the app lock result
                when (propertyId) {
                    4 -> {
                        with(appLockRepository) {
                            // Only an unlock is handled here; a change to locked is left to the
                            // lifecycle listener, which shows the lock on the next lifecycle
                            // event.
                            if (!appLockResult.isLocked) {
                                synchronized(this@AppLockUi) {
                                    val dialog = dialogRef?.get()
                                    dialog?.dismissWithArgs(ScrollState.Collapsed)
                                    dialogRef = null
                                }
                                // Cancels any challenge still running, so no biometric sheet stays
                                // open after the unlock.
                                biometricAuthenticator.cancel()
                                clearPrompt()
                            }
                        }
                    }
                }
            }
        })
        activityLifecycleMonitor.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The work runs in the coroutine scope because isCorrectContentActivity suspends;
                // only showLockCoroutine is switched to the main thread, where its fragment
                // transaction has to run.
                coroutineScope.launch {
                    // data binding property ids of the current activity and foreground state
                    when (propertyId) {
                        3, 1 -> {
                            with(activityLifecycleMonitor) {
                                if (isActivityInForeground) {
                                    val prompt = activePrompt
                                    // No new lock is started while a fallback prompt is visible,
                                    // so repeated lifecycle events do not stack prompts.
                                    if (prompt == null || !prompt.isShowing) {
                                        getActivity()?.let {
                                            val correctActivity = isCorrectContentActivity(it)
                                            if (correctActivity) {
                                                with(appLockRepository.appLockResult) {
                                                    if (isLocked) {
                                                        withContext(Dispatchers.Main) {
                                                            showLockCoroutine(it, kgoAuthorities)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * When the version check is true, only a TordelorContentActivity qualifies; otherwise the
     * class name prefix decides, so for example a class under welbemex.tordelor.content passes.
     */
    private suspend fun isCorrectContentActivity(activity: AppCompatActivity): Boolean {
        val correctActivity = if (versionCheckActivityHelper.isVersion4()) {
            activity is TordelorContentActivity
        } else {
            activity.javaClass.name.startsWith("welbemex")
        }
        return correctActivity
    }

    /**
     * Shows the lock prompt to the user if the device can authenticate; returns whether it was shown
     */
    fun showLockPromptIfNeeded(
        activity: AppCompatActivity,
        dialog: SplashDialogFragment,
        kgoAuthorities: List<String>
    ): Boolean = with(appContext) {
        // The title is formatted with the application name from AppPreferences, and
        // authenticateOnSuccess is set on the request.
        val request = BiometricRequest(
            title = getString(
                R.string.biometric_challenge_app_lock_timeout_title_format,
                AppPreferences.getApplicationName()
            ),
            negativeButtonText = getString(R.string.biometric_challenge_app_lock_timeout_negative_button),
            authenticateOnSuccess = true,
            description = getString(R.string.biometric_challenge_app_lock_timeout_description)
        )
        // The return value only reports whether a challenge was started; its outcome arrives later
        // in this callback.
        if (biometricAuthenticator.canAuthenticate(request)) {
            biometricAuthenticator.authenticate(request, activity) { result ->
                when {
                    result is BiometricAuthenticator.Result.Success -> {
                        appLockRepository.unlock()
                    }
                    // A declined challenge brings up the fallback prompt only while the splash
                    // dialog is still visible, with both actions bound to this activity and these
                    // authorities.
                    result.isChallengeDeclined() -> {
                        if (dialog.isVisible) {
                            clearPrompt()
                            activePrompt = UrlNavigator.showBiometricPrompt(
                                activity,
                                ShowAuthDialogAction(this@AppLockUi, activity, dialog, kgoAuthorities),
                                SignOutLauncher(this@AppLockUi, activity, kgoAuthorities)
                            )
                        }
                    }
                    result is BiometricAuthenticator.Result.Error -> {
                        val errorCode = result.errorCode
                        // System cancel and timeout bring up the fallback prompt without the
                        // visibility check used for a decline; lockout signs out at once, and any
                        // other error code leaves the lock as it is.
                        if (errorCode == BiometricAuthenticator.Result.Error.ErrorCode.SYSTEM_CANCELED
                            || errorCode == BiometricAuthenticator.Result.Error.ErrorCode.TIMEOUT) {
                            clearPrompt()
                            activePrompt = UrlNavigator.showBiometricPrompt(
                                activity,
                                ShowAuthDialogAction(this@AppLockUi, activity, dialog, kgoAuthorities),
                                SignOutLauncher(this@AppLockUi, activity, kgoAuthorities)
                            )
                        } else if (errorCode == BiometricAuthenticator.Result.Error.ErrorCode.LOCKOUT) {
                            // A coroutine is launched because signOutUser suspends, and this
                            // result callback is not a coroutine.
                            coroutineScope.launch {
                                signOutUser(activity, kgoAuthorities)
                            }
                        }
                    }
                }
            }
            true
        } else {
            false
        }
    }

    private suspend fun showLockCoroutine(activity: AppCompatActivity, kgoAuthorities: List<String>) {

        // A local extension that finds an existing obscuring splash by its tag, so a second lock
        // attempt reuses it instead of adding another.
        fun SplashDialogFragment.Companion.findObscureDialogFragment(activity: AppCompatActivity) =
            activity.supportFragmentManager.fragments.find {
                it.tag == "obscure_screen_dialog"
            } as? SplashDialogFragment

        // A dialog that is already added resumes the coroutine at once; otherwise the callback is
        // handed to SplashDismissAction, and the coroutine resumes only when that action calls it.
        // Locking the companion stops two callers from both missing the tag lookup and showing two
        // dialogs.
        val splashDialogFragment = suspendCoroutine<SplashDialogFragment> { continuation ->
            synchronized(SplashDialogFragment.Companion) {
                (SplashDialogFragment.findObscureDialogFragment(activity)
                    ?: SplashDialogFragment()).run {
                    val callback: (SplashDialogFragment) -> Unit = {
                        dialogRef = WeakReference(it)
                        continuation.resume(it)
                    }
                    if (!isAdded) {
                        onDismissCallback = SplashDismissAction(callback, this)
                        // showNow commits the fragment synchronously, so a later tag lookup finds
                        // this dialog.
                        showNow(activity.supportFragmentManager, "obscure_screen_dialog")
                    } else {
                        callback(this)
                    }
                }
            }
        }
        // Waits half a second before checking the state again, so an unlock that lands in the
        // meantime only collapses the splash and starts no challenge.
        delay(500)
        with(appLockRepository) {
            if (!appLockResult.isLocked) {
                splashDialogFragment.dismissWithArgs(ScrollState.Collapsed)
            } else if (showLockPromptIfNeeded(activity, splashDialogFragment, kgoAuthorities)) {
                // Do nothing: Lock has been shown because user can authenticate
            } else { // Biometric challenge is not available, log user out
                // The user is signed out and the app unlocked first; the no-biometric dialog is
                // then launched on the main thread.
                signOutUser(activity, kgoAuthorities)
                synchronized(this@AppLockUi) {
                    coroutineScope.launch(Dispatchers.Main) {
                        ShowNoBiometricDialog(activity, this@AppLockUi)()
                    }
                }
            }
        }
    }

    /**
     * unlock runs only after signOut returns, so if signOut throws, the app stays locked.
     */
    suspend fun signOutUser(activity: AppCompatActivity, kgoAuthorities: List<String>) {
        signOut(kgoAuthorities)
        appLockRepository.unlock()
    }
}
