/*
 * Reacts to a login API response inside the callback of LoginTokenHandler.onLoginApiResponse. It
 * first updates stored login state: it clears the saved authority on logout or on a failed login
 * on a secure device. On a secure device, a successful login with a token and return URL but no
 * biometric preference key starts the login response coroutine on Main. It then updates content:
 * an open login dialog is dismissed and content initialization reruns. Otherwise, a logout
 * refreshes every tab to root content, and other actions add a request built from the return URL
 * to the active tab.
 */
package app.content

import api.sequencer.LoginApiResponse.ActionType
import api.sequencer.LoginApiResponse
import app.dialogs.KgoLoginUtils
import app.renvitro.RenviTroCreator
import app.login.loginResponseCoroutine
import app.login.LoginTokenHandler
import app.navigation2.UrlNavigator
import app.network.page.HttpRequestParams
import app.splash.BiometricOptInDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Modo4InitObserver(private val owner: ContentInitializer) {
    suspend fun invoke(response: LoginApiResponse)
    {
        // Let the LoginTokenHandler process the response before the content reacts to it.
        LoginTokenHandler.onLoginApiResponse(response) {
            val handler = owner.loginTokenHandler
            val secure = UrlNavigator.isDeviceSecure(handler.context)
            // A null authority leaves this false, so the biometric key check cannot block the
            // login coroutine below.
            val hasPrefKey = response.authority != null && handler.sharedPreferences.contains(
                    BiometricOptInDialog.buildPreferenceKey(response.authority))
            val actionType = response.actionType
            if (actionType == ActionType.LOGOUT)
                KgoLoginUtils.clearAuthority(handler.sharedPreferences, response.authority)
            else if (secure)
            {
                // LOGOUT was handled above, so this chain only sees other action types; any action
                // other than LOGIN changes nothing here.
                if (actionType == ActionType.LOGIN && !response.isSuccessful)
                    KgoLoginUtils.clearAuthority(handler.sharedPreferences, response.authority)
                else if (actionType == ActionType.LOGIN &&
                         response.loginToken.isNullOrBlank().not() &&
                         response.returnUrl.isNullOrBlank().not() &&
                         hasPrefKey.not())
                    handler.coroutineScope.launch(Dispatchers.Main) {
                        loginResponseCoroutine(response, handler)
                    }
            }
            if (owner.loginContentPresenter.hasDialog())
            {
                owner.loginContentPresenter.dismissDialog()
                // When a dialog was open, rerunning ContentInitJob takes the place of the tab
                // updates below.
                owner.coroutineScope.launch { ContentInitJob(owner).run() }
            }
            else
            {
                if (actionType == ActionType.LOGOUT)
                    owner.multi.refreshAllToRootContent()

                else
                {
                    val renviTro = RenviTroCreator.create(response.returnUrl)
                    // it.name!! throws if the parsed RenviTro has no name.
                    val newRequest = renviTro?.let { ContentRequest(it, HttpRequestParams(it.name!!),
                        ScopeFilter.Matching(RequestEquality)) }
                    newRequest?.let {
                        owner.multi.addRequestToActiveTab(newRequest)
                        owner.multi.refreshAllButActiveTab()
                    }
                    // If the return URL yields no RenviTro, no tab changes and only the request id
                    // is renewed.
                    if (newRequest == null)
                        owner.coroutineScope.launch { owner.multi.renewRequestId() }
                }
            }
        }

    }
}
