/*
 * Matches only the bridge request with host "page" and path "/ready", and acknowledges it as
 * Consumed without further action.
 */
package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hostOf
import app.utils.pathOf
import app.utils.isBridgeRequest
import app.utils.requireCanHandle

class PageReadyKgoBridgeContentRequestHandler() : ContentRequestHandler {

    /**
     * Both host and path must match, so "page" requests with other paths, such as "/statechange",
     * fall to other handlers like the state-change one.
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isBridgeRequest(contentRequest)
            && hostOf(contentRequest) == "page"
            && pathOf(contentRequest) == "/ready"
    }

    /**
     * No work beyond requireCanHandle; the request is simply reported as Consumed.
     */
    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = "PageReadyKgoBridgeContentRequestHandler".take(23)
    }
}
