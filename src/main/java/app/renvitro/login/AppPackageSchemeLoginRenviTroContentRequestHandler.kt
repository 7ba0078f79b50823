/*
 * Passes editable requests whose id contains the plain-URL-no-tabs constant straight to the
 * login-params handler. The params are built from the request and, when there is one, from the
 * request that referred it.
 */
package app.renvitro.login

import app.utils.constants.Constants
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.login.params.LoginParams
import app.login.params.LoginParamsHandler

class AppPackageSchemeLoginRenviTroContentRequestHandler(private val loginParamsHandler: LoginParamsHandler) : ContentRequestHandler {
    companion object {
        @JvmField
        val HANDLER_NAME = "AppPackageSchemeLoginRenviTroContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        // The elvis binds tighter than &&, so it applies only to the id check and a null id gives
        // false.
        return renviTro.isEditable && renviTro.id?.contains(Constants.PLAIN_URL_NO_TABS) ?: false
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        // The params are not checked with canHandle first, and the result is always Consumed.
        loginParamsHandler.handle(LoginParams.fromRenviTro(contentRequest.renviTro, contentRequest.referringContentRequest?.renviTro))
        return ContentRequestResult.Consumed
    }
}
