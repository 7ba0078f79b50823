/*
 * Accepts kgonative scheme requests. When the renviTro description is exactly "resetserver", it
 * runs the injected clearApplicationData callback and reports Consumed; any other description is
 * returned as NotHandled with a reason.
 */
package app.webcontent.handlers

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hasScheme

/**
 * Handles the `kgonative:` scheme for requests such as `kgonative:resetserver`.
 */
class KgoNativeUrlSchemeContentRequestHandler(
    private val clearApplicationData: () -> Unit,
) : ContentRequestHandler {

    companion object {
        /**
         * take(23) shortens NAME to "KgoNativeUrlSchemeConte".
         */
        val NAME = "KgoNativeUrlSchemeContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return hasScheme(contentRequest, "kgonative")
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        // The comparison is exact and case-sensitive, so "ResetServer" or an empty description
        // falls to NotHandled.
        return if (contentRequest.renviTro.description == "resetserver") {
            clearApplicationData()
            ContentRequestResult.Consumed
        } else {
            // The original request is returned unchanged together with the reason text.
            ContentRequestResult.NotHandled(
                contentRequest,
                "KGO native scheme URLs are only handled when the host is 'resetserver'",
            )
        }
    }
}
