package g.a.i.requesthandler

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult

/**
 * Contract for one kind of content request: callers ask [canHandle] first, then call [handle] for
 * the same request.
 */
interface ContentRequestHandler {

    /**
     * tells whether this handler takes care of [contentRequest].
     * [handle] is expected to be called only when this returned 'true'
     * for the same [contentRequest]
     */
    fun canHandle(contentRequest: ContentRequest): Boolean

    /**
     * Returns the result for a request this handler has already accepted.
     */
    fun handle(contentRequest: ContentRequest): ContentRequestResult
}
