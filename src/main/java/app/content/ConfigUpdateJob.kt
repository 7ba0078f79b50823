/*
 * Replaces the manager's pipeline state with the given pipelines in one emit.
 */
package app.content

import app.content.pipeline.RootContentRequestPipeline

class ConfigUpdateJob(
    private val manager: MultiContentManager,
    private val configs: List<RootContentRequestPipeline>,
    private val limit: Int,
) {
    suspend operator fun invoke() {
        manager.contentRequests.emit(
            PipelineState(
                pipelines = configs,
                activePipelineIndex = limit,
            )
        )
    }
}
