package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.core.getRequestHost
import app.core.getRequestUrl
import app.core.isKgoBridgeRequest
import app.utils.requireCanHandle
import d.d.d.q.a.g_2

class ConsoleKgoBridgeContentRequestHandler : ContentRequestHandler {

    /**
     * Claims every kgobridge request with host "console", whatever its path, so no other handler
     * sees them.
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isKgoBridgeRequest(contentRequest)
            && getRequestHost(contentRequest) == "console"
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)

        // Paths other than /log fall through and are still reported as Consumed.
        when (getRequestUrl(contentRequest)) {
            "/log" -> {
                val message = contentRequest.renviTro.getStringValue("message")
                if (!message.isNullOrEmpty()) {
                }
            }
        }
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = g_2.J0("ConsoleKgoBridgeContentRequestHandler", 23)
    }
}
