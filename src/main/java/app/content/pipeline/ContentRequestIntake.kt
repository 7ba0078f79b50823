/*
 * Routes each content request through a handler, filling in a missing referrer from the last
 * request added to the stack. Newly stacked requests are republished to collectors of
 * sharedRequests.
 */
package app.content.pipeline

import android.util.Log
import app.content.ContentRequest
import g.a.i.requesthandler.ContentRequestHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ContentRequestIntake(private val handler: ContentRequestHandler) {
    companion object {
        /**
         * Truncated to 23 characters, the Android log tag length limit.
         */
        private val TAG = "ContentRequestIntake".take(23)
    }

    /**
     * A replay of 1 keeps the latest stacked request for referrer lookup, and the unbounded extra
     * buffer lets tryEmit succeed without suspending.
     */
    private val _sharedRequests = MutableSharedFlow<ContentRequest>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE,
    )
    val sharedRequests: SharedFlow<ContentRequest> = _sharedRequests.asSharedFlow()

    fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        // Before any request has been stacked the replay cache is empty, so the referrer stays
        // null.
        val referredContentRequest = if (contentRequest.referringContentRequest == null) {
            contentRequest.copy(referringContentRequest = sharedRequests.replayCache.lastOrNull())
        } else {
            contentRequest
        }

        return if (handler.canHandle(referredContentRequest)) {
            val result = handler.handle(referredContentRequest)

            // Other result types are returned without being published.
            if (result is ContentRequestResult.AddToContentStack) {
                _sharedRequests.tryEmit(result.contentRequest)
            }

            result
        } else {
            Log.w(TAG, "Did not handle $referredContentRequest")

            return ContentRequestResult.NotHandled(referredContentRequest)
        }
    }
}
