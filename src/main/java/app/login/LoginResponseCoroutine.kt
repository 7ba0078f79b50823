/*
 * Shows the biometric opt-in dialog for a login response with its authority, login token and
 * return URL, building the dialog first and then suspending until the activity is supplied.
 */
package app.login

import api.sequencer.LoginApiResponse
import app.splash.BiometricOptInDialog

suspend fun loginResponseCoroutine(
    loginApiResponse: LoginApiResponse,
    dependencies: LoginHandlerDependencies
) {
    BiometricOptInDialog.newInstance(
        loginApiResponse.authority,
        loginApiResponse.loginToken,
        loginApiResponse.returnUrl,
        null
    ).apply {
        val activity = dependencies.getActivity()
        return show(activity.supportFragmentManager, BiometricOptInDialog.TAG)
    }
}
