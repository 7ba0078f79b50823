/*
 * Maps a flow of raw strings to locate-site responses lazily: nothing runs until collect, which
 * wraps the downstream collector in a MappingCollector.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappingFlow (
    val upstream: Flow<String>,
    val apiSequencer: ApiSequencer
) : Flow<LocateSiteApiResponse?> {
    override suspend fun collect(collector: FlowCollector<LocateSiteApiResponse?>) {
        return upstream.collect(MappingCollector(collector, apiSequencer))
    }
}
