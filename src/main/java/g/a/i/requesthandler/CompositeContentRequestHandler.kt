package g.a.i.requesthandler

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import app.utils.unableToHandle

/**
 * an handler that has list of handlers, and tries all of the children to process
 * incoming request.
 */
class CompositeContentRequestHandler(private val contentRequestHandlers: List<ContentRequestHandler>) :
    ContentRequestHandler {

    /**
     * can handle if there is at least one handler from [contentRequestHandlers]
     * can handle
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return findHandler(contentRequest) != null
    }

    /**
     * The child search runs again here, so a child's canHandle may be evaluated twice per request.
     */
    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        return findHandler(contentRequest)?.handle(contentRequest)
            ?: unableToHandle(contentRequest)
    }

    /**
     * Returns the first child, in list order, that accepts the request, so earlier handlers win
     * when several match. Returns null for an empty list or no match.
     */
    fun findHandler(contentRequest: ContentRequest): ContentRequestHandler? {
        contentRequestHandlers.forEach { handler ->
            if (handler.canHandle(contentRequest)) {
                return handler
            }
        }
        return null
    }
}
