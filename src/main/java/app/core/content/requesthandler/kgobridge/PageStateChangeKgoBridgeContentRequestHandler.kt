/*
 * Forwards bridge requests for host "page" and path "/statechange" to observers by emitting the
 * request's renviTro into a shared MutableSharedFlow. Emission happens in a coroutine launched in
 * the injected scope, so handle returns Consumed immediately and subscribers receive the value
 * later.
 */
package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hostOf
import app.utils.pathOf
import app.utils.isBridgeRequest
import app.renvitro.MutableRenviTro
import app.utils.requireCanHandle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PageStateChangeKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val pageStateChangeKgoBridgeRenviTro: MutableSharedFlow<MutableRenviTro>
) : ContentRequestHandler {

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isBridgeRequest(contentRequest)
            && hostOf(contentRequest) == "page"
            && pathOf(contentRequest) == "/statechange"
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        coroutineScope.launch {
            // emit may suspend until subscribers make room in the flow, which is why it runs in
            // the launched coroutine rather than directly in handle.
            pageStateChangeKgoBridgeRenviTro.emit(contentRequest.renviTro)
        }
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = "PageStateChangeKgoBridgeContentRequestHandler".take(23)
    }
}
