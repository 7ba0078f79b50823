/*
 * Maps each upstream site config to its top nav bar image URL, collecting upstream again for every
 * collector.
 */
package app.content

import api.sequencer.SiteConfigApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContentNameFlow(
    private val upstream: Flow<SiteConfigApiResponse?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { config ->
            collector.emit(config?.topNavBarImageUrl)
        }
    }
}
