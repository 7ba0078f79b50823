package app.content

/**
 * Runs the MODO 4 interop check and, based on the result,
 * invokes exactly one of the two callbacks.
 */
class Modo4InteropCheck(
    private val checker: InteropChecker,
    private val onInteropAvailable: () -> Unit,
    private val onInteropUnavailable: () -> Unit,
) {
    suspend fun run() {
        // If isVersion4 throws, neither callback runs and the exception propagates.
        if (checker.isVersion4()) {
            onInteropAvailable()
        } else {
            onInteropUnavailable()
        }
    }
}
