package app.biometric

import androidx.fragment.app.FragmentActivity

/**
 * Shows the system's biometric prompt and reports how it ended.
 */
interface BiometricAuthenticator {
    /** Whether this device can answer the request now (hardware present, something enrolled). */
    fun canAuthenticate(request: BiometricRequest): Boolean

    fun authenticate(request: BiometricRequest, activity: FragmentActivity, onResult: (Result) -> Unit)

    /** Closes a prompt that is still showing. */
    fun cancel()

    sealed class Result {
        object Success : Result()

        /** The user turned the prompt down (its negative button, or back). */
        class Failure(val reason: Reason) : Result() {
            enum class Reason { CHALLENGE_DECLINED }
        }

        class Error(val errorCode: ErrorCode, val message: CharSequence?) : Result() {
            enum class ErrorCode { SYSTEM_CANCELED, TIMEOUT, LOCKOUT, UNAVAILABLE, OTHER }
        }
    }
}
