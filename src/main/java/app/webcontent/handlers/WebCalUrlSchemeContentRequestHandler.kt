/*
 * Accepts webcal scheme requests, opens the renviTro's module value through ExternalLinkOpener
 * using the application context, and always reports Consumed.
 */
package app.webcontent.handlers

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.ExternalLinkOpener
import app.utils.hasScheme

/**
 * Handles `webcal:` scheme requests with [ExternalLinkOpener.open], which hands them to the calendar app.
 */
class WebCalUrlSchemeContentRequestHandler(context: Context) : ContentRequestHandler {

    companion object {
        /**
         * take(23) shortens NAME to "WebCalUrlSchemeContentR".
         */
        val NAME = "WebCalUrlSchemeContentRequestHandler".take(23)
    }

    /**
     * Only the application context is kept, so an Activity given here is not held by the handler.
     */
    private val context = context.applicationContext

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return hasScheme(contentRequest, "webcal")
    }

    /**
     * handle opens the module value as it is, without checking the scheme again.
     */
    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        ExternalLinkOpener.open(context, contentRequest.renviTro.module)
        return ContentRequestResult.Consumed
    }
}
