/*
 * Handles bridge requests for the host "navigation". The path "/back" calls the injected goBack
 * callback synchronously on the caller's thread, while any other path does nothing, and every
 * request that passes requireCanHandle is reported as Consumed.
 */
package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hostOf
import app.utils.pathOf
import app.utils.isBridgeRequest
import app.utils.requireCanHandle

class NavigationKgoBridgeContentRequestHandler(
    private val goBack: () -> Unit
) : ContentRequestHandler {

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isBridgeRequest(contentRequest)
            && hostOf(contentRequest) == "navigation"
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)

        when (pathOf(contentRequest)) {
            "/back" -> {
                goBack.invoke()
            }
        }
        // Also returned for unknown paths.
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = "NavigationKgoBridgeContentRequestHandler".take(23)
    }
}
