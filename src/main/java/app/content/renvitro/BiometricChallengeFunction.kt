package app.content.renvitro

import app.login.BiometricChallengeUi

/**
 * Creates a callback for creating a [BiometricChallengeUi].
 *
 * @param factory the factory that creates the challenge UI.
 */
class BiometricChallengeFunction(
    private val factory: RenviTroContentRequestHandlerDefaultFactory
) : suspend (
        messagePrompt: String,
        onSuccess: (Any?) -> Unit,
        onFailure: (Any?) -> Unit
        ) -> BiometricChallengeUi {

    /**
     * May suspend while the factory waits for an activity. The callbacks are passed through
     * unchanged.
     */
    override suspend fun invoke(
            messagePrompt: String,
            onSuccess: (Any?) -> Unit,
            onFailure: (Any?) -> Unit
    ): BiometricChallengeUi {
        return factory.createBiometricAuthenticationChallengeUi(messagePrompt, onSuccess, onFailure)
    }
}
