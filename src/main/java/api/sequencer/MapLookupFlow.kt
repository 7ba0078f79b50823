/*
 * Turns a flow of JSON strings into registration responses by collecting the upstream through
 * MapLookupCollector, one output per input string.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapLookupFlow(private val upstream: Flow<String>, private val sequencer: ApiSequencer) :
    Flow<MessagingRegistrationApiResponse?> {
    override suspend fun collect(collector: FlowCollector<MessagingRegistrationApiResponse?>) =
        upstream.collect(MapLookupCollector(collector, sequencer))
}
