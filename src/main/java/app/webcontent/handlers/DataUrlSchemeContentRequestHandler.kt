/*
 * Accepts every request with the data scheme and answers each one with Ignored, doing nothing else
 * with it.
 */
package app.webcontent.handlers

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hasScheme
import app.utils.requireCanHandle

class DataUrlSchemeContentRequestHandler : ContentRequestHandler {

    companion object {
        /**
         * take(23) keeps the first 23 characters, so NAME is "DataUrlSchemeContentReq".
         */
        val NAME = "DataUrlSchemeContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return hasScheme(contentRequest, "data")
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        // Requests for data URLs are ignored.
        return ContentRequestResult.Ignored
    }
}
