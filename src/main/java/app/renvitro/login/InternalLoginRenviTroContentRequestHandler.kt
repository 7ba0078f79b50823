/*
 * Handles internal login requests by rewriting them into a login URL and delegating to a
 * web-content handler made by the supplied factory. canHandle needs that handler to accept the
 * original request, and the request must also be an editable, internal login request.
 */
package app.renvitro.login

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.KgoLoginUtils
import app.renvitro.RenviTroCreator

class InternalLoginRenviTroContentRequestHandler(
    createWebContentHttpUrlSchemeContentRequestHandler: () -> ContentRequestHandler
) : ContentRequestHandler {

    companion object {
        @JvmField
        val HANDLER_NAME = "InternalLoginRenviTroContentRequestHandler".take(23)
    }

    /**
     * Built on first access, which is the first canHandle call, then reused.
     */
    private val lazyHandler by lazy {
        createWebContentHttpUrlSchemeContentRequestHandler.invoke()
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        val canHandle = lazyHandler.canHandle(contentRequest)
        return canHandle && contentRequest.renviTro.let { renviTro ->
            renviTro.isEditable && KgoLoginUtils.isLoginRequest(renviTro) && KgoLoginUtils.isInternalLogin(renviTro)
        }
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        val handler = lazyHandler
        // When the login URL cannot be turned into a link, the original link and request URL are
        // passed on unchanged. Otherwise the request URL becomes the new link's module.
        val loginRenviTro = RenviTroCreator.create(
            KgoLoginUtils.createLoginUrl(
                null,
                contentRequest.renviTro,
                contentRequest.referringContentRequest?.renviTro?.title
            )
        )
        return handler.handle(
            contentRequest.copy(
                renviTro = loginRenviTro ?: contentRequest.renviTro,
                requestParams = contentRequest.requestParams.copy(
                    requestUrl = loginRenviTro?.module ?: contentRequest.requestParams.requestUrl
                )
            )
        )
    }
}
