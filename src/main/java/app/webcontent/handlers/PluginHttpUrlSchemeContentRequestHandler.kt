package app.webcontent.handlers

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.content.renvitro.PluginRenviTroContentRequestHandler
import app.utils.hasScheme
import app.renvitro.RenviTroCreator
import app.utils.requireCanHandle
import kotlinx.coroutines.CoroutineScope

/**
 * Handles plugin `http[s]:` scheme URLs by handling a request for their platform specific URL
 * with [PluginRenviTroContentRequestHandler].
 */
class PluginHttpUrlSchemeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity,
) : ContentRequestHandler {

    companion object {
        private val NAME = "PluginHttpUrlSchemeContentRequestHandler".take(23)
    }

    /**
     * The plugin handler is created on the first handled request and reused afterwards.
     */
    private val pluginRequestLazy = lazy {
        PluginRenviTroContentRequestHandler(coroutineScope, getActivity)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        // isCustom is the opposite of the check in WebContentHttpUrlSchemeContentRequestHandler,
        // so the two never accept the same http(s) request.
        return hasScheme(contentRequest, "http", "https") && contentRequest.renviTro.isCustom
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        val renviTro = contentRequest.renviTro
        // iconName holds the link's _renvitro_nativeplugin value, its platform specific URL.
        val platformUrl = RenviTroCreator.create(renviTro.iconName)
            ?: return ContentRequestResult.NotHandled(contentRequest, reason = null)
        // Only renviTro is replaced; every other field of the original request is kept.
        val pluginRequest = contentRequest.copy(renviTro = platformUrl)
        // The plugin handler is asked to handle only requests it accepts.
        return if (pluginRequestLazy.value.canHandle(pluginRequest)) {
            pluginRequestLazy.value.handle(pluginRequest)
        } else {
            /**
             * The result refers to the original [contentRequest], not to [pluginRequest].
             */
            ContentRequestResult.NotHandled(contentRequest, reason = null)
        }
    }
}
