/*
 * On a successful logout, removes the authority's biometric preference entry and its companion
 * entry prefixed with EncryptServiceV23; failed logouts change nothing.
 */
package app.login.params

import android.content.SharedPreferences
import androidx.core.content.edit
import app.splash.BiometricOptInDialog

class LogoutLoginParamsHandler(
    private val sharedPreferencesProvider: () -> SharedPreferences
) : LoginParamsHandler {
    /**
     * Matches every logout, with or without a return API.
     */
    override fun canHandle(loginParams: LoginParams) = loginParams.loginAction == "logout"

    override fun handle(loginParams: LoginParams) {
        if (loginParams.isSuccess) {
            val authKey =
                BiometricOptInDialog.buildPreferenceKey(loginParams.authority)

            sharedPreferencesProvider()
                .edit {
                    remove(authKey)
                    remove("EncryptServiceV23" + authKey)
                }
        }
    }
}
