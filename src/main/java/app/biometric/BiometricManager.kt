/*
 * Implements BiometricAuthenticator over androidx.biometric. canAuthenticate asks the system
 * BiometricManager, and authenticate builds and shows a BiometricPrompt on the main thread, then
 * reports its outcome. cancel closes the prompt that is still held. The prompt lives in one field
 * that these calls share, and it is cleared when the prompt ends. toResult turns the prompt's
 * error codes into Result kinds.
 */
package app.biometric

import android.content.Context
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.biometric.BiometricAuthenticator.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The BiometricAuthenticator over androidx.biometric's BiometricPrompt. The prompt is built on the
 * main thread in appScope, and its outcome is mapped to a Result.
 */
class BiometricManager(
    private val appContext: Context,
    private val appScope: CoroutineScope
) : BiometricAuthenticator {

    /**
     * Only the latest prompt is held; a second authenticate replaces it, so cancel reaches only
     * that one.
     */
    private var prompt: BiometricPrompt? = null

    /**
     * With device credentials allowed the flags are BIOMETRIC_WEAK or DEVICE_CREDENTIAL; otherwise
     * they are BIOMETRIC_WEAK alone.
     */
    private fun authenticators(request: BiometricRequest) =
        if (request.allowDeviceCredential) BIOMETRIC_WEAK or DEVICE_CREDENTIAL else BIOMETRIC_WEAK

    /**
     * True only for BIOMETRIC_SUCCESS; any other status, such as nothing enrolled, gives false.
     */
    override fun canAuthenticate(request: BiometricRequest): Boolean =
        androidx.biometric.BiometricManager.from(appContext).canAuthenticate(authenticators(request)) ==
            androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS

    override fun authenticate(request: BiometricRequest, activity: FragmentActivity, onResult: (Result) -> Unit) {
        // Returns at once; onResult is called later, on the main executor.
        appScope.launch(Dispatchers.Main) {
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(request.title)
                .setDescription(request.description)
                .setConfirmationRequired(!request.authenticateOnSuccess)
                .setAllowedAuthenticators(authenticators(request))
                .apply { if (!request.allowDeviceCredential) setNegativeButtonText(request.negativeButtonText) }
                .build()
            // onAuthenticationFailed is not overridden, so a rejected attempt leaves the prompt
            // open, and onResult fires only on success or error.
            prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(appContext), object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    prompt = null
                    onResult(Result.Success)
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    prompt = null
                    onResult(toResult(errorCode, errString))
                }
            }).also { it.authenticate(info) }
        }
    }

    override fun cancel() {
        prompt?.cancelAuthentication()
        prompt = null
    }

    companion object {
        /** A prompt's error as a Result: the user's own refusal is a declined challenge. */
        fun toResult(errorCode: Int, message: CharSequence?): Result = when (errorCode) {
            // For example, ERROR_USER_CANCELED gives Failure(CHALLENGE_DECLINED) and
            // ERROR_CANCELED gives Error(SYSTEM_CANCELED); any unlisted code maps to OTHER.
            BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED ->
                Result.Failure(Result.Failure.Reason.CHALLENGE_DECLINED)
            BiometricPrompt.ERROR_CANCELED -> Result.Error(Result.Error.ErrorCode.SYSTEM_CANCELED, message)
            BiometricPrompt.ERROR_TIMEOUT -> Result.Error(Result.Error.ErrorCode.TIMEOUT, message)
            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT ->
                Result.Error(Result.Error.ErrorCode.LOCKOUT, message)
            BiometricPrompt.ERROR_HW_UNAVAILABLE, BiometricPrompt.ERROR_HW_NOT_PRESENT, BiometricPrompt.ERROR_NO_BIOMETRICS,
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> Result.Error(Result.Error.ErrorCode.UNAVAILABLE, message)
            else -> Result.Error(Result.Error.ErrorCode.OTHER, message)
        }
    }
}
