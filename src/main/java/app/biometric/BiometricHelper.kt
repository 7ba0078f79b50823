package app.biometric

import android.content.Context
import androidx.biometric.BiometricManager

/**
 * The system's biometric capabilities for a context.
 */
class BiometricHelper(val context: Context) {
    val biometricManager: BiometricManager
        get() = BiometricManager.from(context)
}
