package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.core.getRequestHost
import app.core.getRequestUrl
import app.core.isKgoBridgeRequest
import app.utils.requireCanHandle
import d.d.d.q.a.g_2

class NavigationKgoBridgeContentRequestHandler(
    private val goBack: () -> Unit
) : ContentRequestHandler {

    /**
     * Accepts any path under host "navigation", so this handler consumes all of them.
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isKgoBridgeRequest(contentRequest)
            && getRequestHost(contentRequest) == "navigation"
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)

        // Only /back triggers goBack. Other paths do nothing but are still reported as Consumed.
        when (getRequestUrl(contentRequest)) {
            "/back" -> {
                goBack.invoke()
            }
        }
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = g_2.J0("NavigationKgoBridgeContentRequestHandler", 23)
    }
}
