/*
 * Handles token-login requests with a biometric challenge. canHandle accepts a request only if it
 * is editable, is a token login, carries an "_kgologin_authority" value that decrypts, and the
 * device is secure. handle decrypts that value again and opens the challenge UI from a coroutine.
 * Each challenge callback turns its outcome into LoginParams for the shared login-params handler,
 * and handle returns Consumed before either callback runs.
 */
package app.renvitro.login

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.KgoLoginUtils
import app.renvitro.RenviTroCreator
import app.login.BiometricAuthenticationChallengeUi
import app.login.params.LoginParams
import app.login.params.LoginParamsHandler
import app.navigation2.UrlNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import welbemex.tordelor.login.EncryptServiceV23

class CachedTokenLoginRenviTroContentRequestHandler(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val loginParamsHandler: LoginParamsHandler,
    private val createBiometricAuthenticationChallengeUi: suspend (String, (String) -> Unit, (String) -> Unit) -> BiometricAuthenticationChallengeUi
) : ContentRequestHandler {
    /**
     * Only the application context is kept, and it feeds the device-security check.
     */
    private val appContext: Context = context.applicationContext

    companion object {
        @JvmField
        val HANDLER_NAME = "CachedTokenLoginRenviTroContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        return renviTro.isEditable
                && KgoLoginUtils.isTokenLogin(renviTro)
                && EncryptServiceV23.decryptValue(renviTro.getStringValue("_kgologin_authority")) != null
                && UrlNavigator.isDeviceSecure(appContext)
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        val authority = EncryptServiceV23.decryptValue(contentRequest.renviTro.getStringValue("_kgologin_authority"))!!
        coroutineScope.launch {
            // The first callback ignores its string argument and logs in with a return API built
            // from the decrypted authority. It also passes the referring request's name as referer
            // and the "_kgologin_from_url" target, each falling back to an empty string when
            // missing.
            createBiometricAuthenticationChallengeUi(authority, {
                val continueUrl = RenviTroCreator.create(authority)!!
                val copy = LoginParams.fromRenviTro(contentRequest.renviTro, null).copy(
                    returnApi = continueUrl.name,
                    refererUrl = contentRequest.referringContentRequest?.renviTro?.name ?: "",
                    loginFromUrl = contentRequest.renviTro.getStringValue("_kgologin_from_url")?.let { RenviTroCreator.create(it) }?.name ?: ""
                )
                loginParamsHandler.handle(copy)
            }, { logoutUrl ->
                val params = LoginParams.fromRenviTro(RenviTroCreator.create(logoutUrl)!!, null).copy(loginAction = "logout", returnApi = logoutUrl)
                if (loginParamsHandler.canHandle(params)) {
                    loginParamsHandler.handle(params)
                }
            }).show { }
        }
        return ContentRequestResult.Consumed
    }
}
