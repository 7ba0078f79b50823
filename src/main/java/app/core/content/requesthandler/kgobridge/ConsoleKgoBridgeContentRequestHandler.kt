/*
 * Accepts bridge requests addressed to the host "console" and answers each one as Consumed. For
 * the path "/log" it reads the "message" string from the request's renviTro; any other path falls
 * straight through.
 */
package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hostOf
import app.utils.pathOf
import app.utils.isBridgeRequest
import app.utils.requireCanHandle

class ConsoleKgoBridgeContentRequestHandler : ContentRequestHandler {

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isBridgeRequest(contentRequest)
            && hostOf(contentRequest) == "console"
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)

        when (pathOf(contentRequest)) {
            "/log" -> {
                val message = contentRequest.renviTro.getStringValue("message")
                if (!message.isNullOrEmpty()) {
                }
            }
        }
        // Returned for every path, known or not, once requireCanHandle has returned.
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = "ConsoleKgoBridgeContentRequestHandler".take(23)
    }
}
