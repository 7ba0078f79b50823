/*
 * Applies a login API response to per-authority state: LOGIN stores the logout API URL and the
 * user attributes as JSON in the global preferences, LOGOUT removes them, and the app lock timeout
 * is either stored or cleared. The preference and repository suppliers and coroutineScope must be
 * set, and initialized must be true, before onLoginApiResponse runs. onComplete is called
 * directly, or after cookie clearing when the response options contain clearSessionData.
 */
package app.login

import android.content.SharedPreferences
import androidx.core.content.edit
import api.sequencer.LoginApiResponse
import app.lock.AppLockRepository
import app.utils.mapToObjectNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object LoginTokenHandler {
    lateinit var getGlobalPreferences: () -> SharedPreferences
    lateinit var getAppLockRepository: () -> AppLockRepository
    lateinit var coroutineScope: CoroutineScope
    var initialized = false

    /**
     * Example: authority "x" gives the key "logout-token-x", which holds the logout API URL.
     */
    fun logoutTokenKey(authority: String) =
        String.format("logout-token-%s", authority)

    fun userAttributesKey(authority: String) =
        String.format("user-attributes-%s", authority)

    fun onLoginApiResponse(loginApiResponse: LoginApiResponse, onComplete: () -> Unit) {
        // Throws a plain Exception before any state changes when initialized is false.
        if (!initialized) throw Exception("Call init() first to initialize this object with dependencies")

        val authority = loginApiResponse.authority
        // A null authority skips all preference and app lock updates, but the session check and
        // onComplete still run.
        if (authority != null) {
            when (loginApiResponse.actionType) {
                LoginApiResponse.ActionType.LOGIN -> getGlobalPreferences()
                    .edit {
                        putString(logoutTokenKey(authority), loginApiResponse.logoutApiUrl)
                    }
                LoginApiResponse.ActionType.LOGOUT -> getGlobalPreferences()
                    .edit {
                        remove(logoutTokenKey(authority))
                    }
            }
        }
        if (authority != null) {
            // Without a positive app lock timeout, the app lock data for the authority is cleared
            val appLockTimeout = loginApiResponse.appLockTimeoutSeconds?.takeIf { it > 0 }
            getAppLockRepository().let {
                if (appLockTimeout != null) {
                    it.storeLockTimeout(authority, appLockTimeout)
                } else {
                    it.clearAuthority(authority)
                }
            }
        }

        if (authority != null) {
            // Any action other than LOGIN removes the stored attributes.
            if (loginApiResponse.actionType == LoginApiResponse.ActionType.LOGIN) {
                getGlobalPreferences().edit {
                    putString(
                        userAttributesKey(authority),
                        loginApiResponse.userAttributes.mapToObjectNode().toString()
                    )
                }
            } else {
                getGlobalPreferences().edit {
                    remove(userAttributesKey(authority))
                }
            }
        }

        // With clearSessionData, onComplete runs later inside the launched coroutine, after this
        // method has returned.
        if (loginApiResponse.loginOptions.contains("clearSessionData")) {
            coroutineScope.launch {
                ClearCookiesOnSignOut(onComplete)()
            }
        } else {
            onComplete()
        }
    }
}
