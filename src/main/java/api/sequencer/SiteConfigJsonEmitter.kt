package api.sequencer

import kotlinx.coroutines.channels.SendChannel

/**
 * Per hello: GET its site_config endpoint and send the JSON; nothing without the endpoint or a reply.
 */
class SiteConfigJsonEmitter(private val apiSequencer: ApiSequencer, private val channel: SendChannel<String>) {
    suspend fun invoke(hello: HelloApiResponse?) {
        val url = hello?.apiEndpoints?.siteConfig ?: return
        apiSequencer.apiRequests.request(url, apiSequencer.baseParams, apiSequencer.apiRequests.secondSet.value)
            ?.let { channel.send(it) }
    }
}
