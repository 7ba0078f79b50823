/*
 * Handles login and logout actions that have a non-blank return API. The return API is parsed into
 * a RenviTroImpl, and the URL-encoded from and referer URLs are set on it as params. Its name is
 * then passed to onLogin as the authority, together with the success or failure URL.
 * RenviTroCreator must be initialized first, or handle throws.
 */
package app.login.params

import android.content.Context
import app.dialogs.KgoLoginUtils
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl

class LoginOrLogoutParamsHandler(
    context: Context,
    private val onLogin: (authority: String, redirectUrl: String?) -> Unit,
) : LoginParamsHandler {
    private val applicationContext = context.applicationContext

    override fun canHandle(loginParams: LoginParams) =
        !loginParams.returnApi.isNullOrBlank() &&
                listOf("login", "logout").contains(loginParams.loginAction)

    override fun handle(loginParams: LoginParams) {
        val returnApi = loginParams.returnApi
        // Only a null return API stops here, since canHandle already rejects blank ones.
        val renviTro = createRenviTro(returnApi) ?: return

        loginParams.loginFromUrl?.let(KgoLoginUtils::urlEncode)?.let { encodedUrl ->
            renviTro.setParam("_kgologin_from_url", encodedUrl)
        }

        loginParams.refererUrl?.let(KgoLoginUtils::urlEncode)?.let { encodedUrl ->
            renviTro.setParam("_kgologin_referer_url", encodedUrl)
        }

        // Without a name on the parsed return API URL, onLogin is not called.
        val authority = renviTro.name ?: return

        // Passes the success URL when isSuccess is true, otherwise the failure URL; either may be
        // null.
        onLogin(authority, loginParams.loginUrlSuccessOrFailure)
    }

    private fun createRenviTro(url: String?): RenviTroImpl? {
        if (!RenviTroCreator.isInitialized) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        return url?.let {
            RenviTroImpl(
                originalUrl = it,
                getAppUrl = RenviTroCreator.getAppUrl,
                getBaseUrl = RenviTroCreator.getBaseUrl,
                getApplicationId = RenviTroCreator.getApplicationId
            )
        }
    }
}
