/*
 * Sends editable login requests that are not internal logins to the shared external login
 * presenter.
 */
package app.renvitro.login

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.KgoLoginUtils

class ExternalLoginRenviTroContentRequestHandler(
    private val externalLoginContentPresenter: ExternalLoginContentPresenter
) : ContentRequestHandler {

    companion object {
        @JvmField
        val HANDLER_NAME = "ExternalLoginRenviTroContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        return renviTro.isEditable && KgoLoginUtils.isLoginRequest(renviTro) && !KgoLoginUtils.isInternalLogin(renviTro)
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        // When the presenter already has a login showing, or TabLoginActivity is in front, the
        // request comes back as NotHandled with a reason instead of being consumed.
        return if (externalLoginContentPresenter.showLoginContent(contentRequest.renviTro)) {
            ContentRequestResult.Consumed
        } else {
            ContentRequestResult.NotHandled(contentRequest, "External login content already being shown")
        }
    }
}
