/*
 * Turns a stream of HelloApiResponse values into their tabConfiguration, collecting upstream only
 * when this flow is collected and wrapping the downstream collector.
 */
package app.content

import api.sequencer.HelloApiResponse
import api.sequencer.NavState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContentFlowMapper(
    private val upstream: Flow<HelloApiResponse?>,
) : Flow<NavState?> {
    override suspend fun collect(collector: FlowCollector<NavState?>) {
        upstream.collect(ContentMapCollector(collector))
    }

    class ContentMapCollector(
        private val collector: FlowCollector<NavState?>,
    ) : FlowCollector<HelloApiResponse?> {
        override suspend fun emit(value: HelloApiResponse?) {
            // A null response is forwarded as null rather than skipped.
            collector.emit(value?.tabConfiguration)
        }
    }
}
