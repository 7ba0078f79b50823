/*
 * Runs the site lookup for each hello response with an empty parameter map, passing the same JSON
 * channel that SiteJsonCollector uses.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class SiteJsonFallbackCollector(private val sequencer: ApiSequencer, private val json: SendChannel<String>) :
    FlowCollector<HelloApiResponse> {
    override suspend fun emit(helloApiResponse: HelloApiResponse) {
        locateSiteJson(
            sequencer,
            json,
            helloApiResponse,
            mapOf()
        )
    }
}
