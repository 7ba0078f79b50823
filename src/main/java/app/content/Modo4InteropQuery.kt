package app.content

import app.network.page.Switch

/**
 * Runs the MODO 4 interop check for the given client info
 * and reports the result through the callback.
 */
class Modo4InteropQuery(
    private val onResult: (Boolean) -> Unit,
    private val checker: InteropChecker,
    private val clientInfo: Switch,
) {
    suspend fun run() {
        // If isVersion4 throws, onResult is never called.
        onResult(checker.isVersion4(clientInfo))
    }
}
