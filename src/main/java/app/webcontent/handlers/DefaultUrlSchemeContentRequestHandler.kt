/*
 * Accepts every request, whatever its scheme, and reports Consumed after handing the renviTro's
 * module value to ExternalLinkOpener.
 */
package app.webcontent.handlers

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.ExternalLinkOpener

/**
 * Handles any request by passing its URL to [ExternalLinkOpener.open].
 */
class DefaultUrlSchemeContentRequestHandler(context: Context) : ContentRequestHandler {

    companion object {
        /**
         * take(23) shortens NAME to "DefaultUrlSchemeContent".
         */
        val NAME = "DefaultUrlSchemeContentRequestHandler".take(23)
    }

    /**
     * Only the application context is stored, so an Activity passed in as context is not kept
     * alive by this handler.
     */
    private val context = context.applicationContext

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return true
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        ExternalLinkOpener.open(context, contentRequest.renviTro.module)
        // Consumed is returned whatever ExternalLinkOpener.open does with the value.
        return ContentRequestResult.Consumed
    }
}
