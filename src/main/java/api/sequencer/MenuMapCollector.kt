/*
 * Parses non-null menu JSON through parseAndPublish with NoOpStringHandler and emits its
 * endpointDataResponse; a null input emits null without parsing.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class MenuMapCollector(
    private val downstream: FlowCollector<Unit?>,
    private val sequencer: ApiSequencer
) : FlowCollector<String?> {
    override suspend fun emit(menuJson: String?) =
        downstream.emit(menuJson?.let { sequencer.parseAndPublish(it, NoOpStringHandler.instance).endpointDataResponse })
}
