/*
 * Selects the list of pipelines from a pipeline state, as a plain function.
 */
package app.content

import app.content.pipeline.RootContentRequestPipeline

internal object IdSelector : (PipelineState) -> List<RootContentRequestPipeline> {
    override fun invoke(stackState: PipelineState): List<RootContentRequestPipeline> {
        return stackState.pipelines
    }
}
