/*
 * Reruns updatePipelines whenever the pipelines or loginStateHash change, ignoring other fields;
 * collectLatest cancels an unfinished update once a newer distinct state arrives.
 */
package app.content

import app.content.pipeline.RootContentRequestPipeline
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy

class Multi2InitJob(
    private val owner: ContentPipelineController,
) {
    suspend fun run(): Unit =
        owner.pipelineState
            .distinctUntilChangedBy(Multi2PairMapper)
            .collectLatest { pipelineState -> owner.updatePipelines(pipelineState) }

    /**
     * Pair equality compares the lists element by element, so an equal new list counts as
     * unchanged.
     */
    object Multi2PairMapper : (PipelineState) -> Pair<List<RootContentRequestPipeline>, String?> {
        override fun invoke(pipelineState: PipelineState): Pair<List<RootContentRequestPipeline>, String?> =
            Pair(pipelineState.pipelines, pipelineState.loginStateHash)
    }
}
