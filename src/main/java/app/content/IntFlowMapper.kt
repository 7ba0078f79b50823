/*
 * Projects each PipelineState to its activePipelineIndex, so every upstream emission yields one
 * Int downstream, repeats included, since nothing filters duplicates.
 */
package app.content

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntFlowMapper(
    private val upstream: Flow<PipelineState>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(IntMapCollector(collector))
    }

    class IntMapCollector(
        private val collector: FlowCollector<Int>,
    ) : FlowCollector<PipelineState> {
        override suspend fun emit(value: PipelineState) {
            collector.emit(value.activePipelineIndex)
        }
    }
}
