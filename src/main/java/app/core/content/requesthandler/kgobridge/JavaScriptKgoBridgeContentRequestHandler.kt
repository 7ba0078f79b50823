/*
 * Handles bridge requests that carry a javaScriptWebBridge by building a WebBridgeHandler from the
 * request's renviTro, the activity and that bridge, then executing it on the main dispatcher. The
 * work runs in a coroutine launched in the injected scope, so handle returns Consumed before the
 * handler runs, and the suspend getActivity lambda is awaited inside that coroutine.
 */
package app.core.content.requesthandler.kgobridge

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.webbridge.handlers.WebBridgeHandler
import app.utils.isBridgeRequest
import app.utils.requireCanHandle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * a request handler that will try executing given javascript from url.
 */
class JavaScriptKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope, private val getActivity: suspend () -> AppCompatActivity
) : ContentRequestHandler {

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return isBridgeRequest(contentRequest) &&
            contentRequest.javaScriptWebBridge != null
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)

        coroutineScope.launch {
            // The !! relies on canHandle having found javaScriptWebBridge non-null; the field is
            // read again when the coroutine actually runs, not when handle was called.
            val webBridgeHandler = WebBridgeHandler
                .create(
                    contentRequest.renviTro,
                    getActivity(),
                    contentRequest.javaScriptWebBridge!!
                )

            // run the handler execution on the main thread
            withContext(Dispatchers.Main) {
                webBridgeHandler.execute()
            }
        }

        return ContentRequestResult.Consumed
    }

    companion object {
        private val TAG = "JavaScriptKgoBridgeContentRequestHandler".take(23)
    }
}
