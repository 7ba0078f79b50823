package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.core.getRequestHost
import app.core.getRequestUrl
import app.core.isKgoBridgeRequest
import app.utils.requireCanHandle
import d.d.d.q.a.g_2

class PageReadyKgoBridgeContentRequestHandler() : ContentRequestHandler {

    /**
     * Exact match on host "page" and path "/ready"; other paths under host "page" are not claimed
     * here.
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isKgoBridgeRequest(contentRequest)
            && getRequestHost(contentRequest) == "page"
            && getRequestUrl(contentRequest) == "/ready"
    }

    /**
     * No work beyond requireCanHandle; the request is simply reported as Consumed.
     */
    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = g_2.J0("PageReadyKgoBridgeContentRequestHandler", 23)
    }
}
