/*
 * Exposes a flow of hello responses as a flow of their base URLs through MappedValueCollector.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedValueFlow(private val flow: Flow<HelloApiResponse?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(MappedValueCollector(collector))
    }
}
