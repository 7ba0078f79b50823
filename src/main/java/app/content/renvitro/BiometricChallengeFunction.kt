package app.content.renvitro

import app.login.BiometricAuthenticationChallengeUi

/**
 * Creates a callback for creating a [BiometricAuthenticationChallengeUi].
 *
 * @param factory the factory that creates the challenge UI.
 */
class BiometricChallengeFunction(
    private val factory: RenviTroContentRequestHandlerDefaultFactory
) : suspend (
        String,
        (String) -> Unit,
        (String) -> Unit
        ) -> BiometricAuthenticationChallengeUi {

    /**
     * May suspend while the factory waits for an activity. The callbacks are passed through
     * unchanged.
     */
    override suspend fun invoke(
            messagePrompt: String,
            onSuccess: (String) -> Unit,
            onFailure: (String) -> Unit
    ): BiometricAuthenticationChallengeUi {
        return factory.createBiometricAuthenticationChallengeUi(messagePrompt, onSuccess, onFailure)
    }
}
