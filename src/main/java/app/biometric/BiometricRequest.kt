package app.biometric

/**
 * What a biometric prompt shows and accepts.
 */
data class BiometricRequest(
    val title: String,
    val negativeButtonText: String,
    /** The device's PIN, pattern or password may stand in for a biometric (no negative button then). */
    val allowDeviceCredential: Boolean = false,
    /** A passive biometric (a face) succeeds without a confirming tap. */
    val authenticateOnSuccess: Boolean = false,
    val description: String? = null
)
