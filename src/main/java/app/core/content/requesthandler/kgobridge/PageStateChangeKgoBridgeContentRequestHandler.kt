package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.core.getRequestHost
import app.core.getRequestUrl
import app.core.isKgoBridgeRequest
import app.renvitro.MutableRenviTro
import app.utils.requireCanHandle
import d.d.d.q.a.g_2
import f.a.p2.n0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PageStateChangeKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val pageStateChangeKgoBridgeRenviTro: n0<MutableRenviTro>
) : ContentRequestHandler {

    /**
     * Shares host "page" with the ready handler, so each must keep matching its exact path.
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isKgoBridgeRequest(contentRequest)
            && getRequestHost(contentRequest) == "page"
            && getRequestUrl(contentRequest) == "/statechange"
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        // The call runs inside the launched coroutine, so handle returns Consumed without waiting
        // for it to finish.
        coroutineScope.launch {
            pageStateChangeKgoBridgeRenviTro.b(contentRequest.renviTro)
        }
        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = g_2.J0("PageStateChangeKgoBridgeContentRequestHandler", 23)
    }
}
