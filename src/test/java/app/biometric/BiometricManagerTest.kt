/*
 * Checks how BiometricManager.toResult maps BiometricPrompt error codes. The negative button
 * becomes a declined challenge and a user cancel becomes a Failure. System cancel, timeout and
 * permanent lockout become Error codes.
 */
package app.biometric

import androidx.biometric.BiometricPrompt
import app.biometric.BiometricAuthenticator.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BiometricManagerTest {
    /**
     * Casts to Result.Error, so a code that maps to anything else throws and fails the test.
     */
    private fun code(errorCode: Int) = (BiometricManager.toResult(errorCode, "") as Result.Error).errorCode

    @Test
    fun promptErrorsMapToWhatTheLockAndLoginActOn() {
        // the user's refusal is a declined challenge (fallback prompt), not an error
        assertTrue((BiometricManager.toResult(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "") as Result.Failure).reason
            == Result.Failure.Reason.CHALLENGE_DECLINED)
        assertTrue(BiometricManager.toResult(BiometricPrompt.ERROR_USER_CANCELED, "") is Result.Failure)
        assertEquals(Result.Error.ErrorCode.SYSTEM_CANCELED, code(BiometricPrompt.ERROR_CANCELED))
        assertEquals(Result.Error.ErrorCode.TIMEOUT, code(BiometricPrompt.ERROR_TIMEOUT))
        assertEquals(Result.Error.ErrorCode.LOCKOUT, code(BiometricPrompt.ERROR_LOCKOUT_PERMANENT))
    }
}
