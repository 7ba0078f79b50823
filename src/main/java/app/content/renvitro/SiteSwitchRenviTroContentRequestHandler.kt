/*
 * Routes a site-switch request to another site. A request qualifies when its subtitle is "site"
 * and the id in its "_renvitro_siteswitch" value matches a site in the current sites config that
 * has a root URL. Handling looks that site up again and picks the page to open. It then emits a
 * location switch on the launch-URL store from a coroutine, so the switch happens after handle has
 * already returned.
 */
package app.content.renvitro

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.UrlUtils
import app.network.page.LaunchUrlStore
import app.network.page.LocationSwitch
import api.sequencer.SitesApiResponse
import app.utils.requireCanHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SiteSwitchRenviTroContentRequestHandler(
    private val siteRequestRepository: LaunchUrlStore,
    private val sitesConfigs: StateFlow<SitesApiResponse?>,
    private val coroutineScope: CoroutineScope
) : ContentRequestHandler {

    companion object {
        @JvmField
        val HANDLER_NAME = "SiteSwitchRenviTroContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        if (contentRequest.renviTro.subtitle == "site") {
            val siteId = contentRequest.renviTro.getStringValue("_renvitro_siteswitch")
            sitesConfigs.value?.sites?.find {
                it?.id == siteId
            }?.rootUrl?.let {
                return true
            }
        }
        return false
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        val siteId = contentRequest.renviTro.getStringValue("_renvitro_siteswitch")
        val targetUrl = sitesConfigs.value?.sites?.find { it?.id == siteId }?.rootUrl!!
        // Opens the request's module with its query stripped, or the site root when the request
        // has no module.
        val nextModule = contentRequest.renviTro.module?.let { UrlUtils.stripQuery(it) } ?: targetUrl
        coroutineScope.launch {
            siteRequestRepository.switchFlow.emit(LocationSwitch(targetUrl, nextModule))
        }
        return ContentRequestResult.Consumed
    }
}
