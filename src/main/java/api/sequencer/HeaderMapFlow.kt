/*
 * Maps an upstream response flow one-to-one into Success-or-null items by collecting it through
 * HeaderMapCollector.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HeaderMapFlow(private val upstream: Flow<GeneralApiResponse>) :
    Flow<GeneralApiResponse.Success?> {
    override suspend fun collect(collector: FlowCollector<GeneralApiResponse.Success?>) =
        upstream.collect(HeaderMapCollector(collector))
}
