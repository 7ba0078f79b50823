/*
 * Applies MenuMapCollector to every upstream menu string, emitting one Unit-or-null item for each
 * input.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MenuMapFlow(private val upstream: Flow<String?>, private val sequencer: ApiSequencer) :
    Flow<Unit?> {
    override suspend fun collect(collector: FlowCollector<Unit?>) =
        upstream.collect(MenuMapCollector(collector, sequencer))
}
