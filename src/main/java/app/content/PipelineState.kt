/*
 * Holds the root request pipelines, the index of the active one, and an optional login-state hash.
 */
package app.content

import app.content.pipeline.RootContentRequestPipeline

data class PipelineState(
    val pipelines: List<RootContentRequestPipeline>,
    val activePipelineIndex: Int,
    val loginStateHash:String? = null
)
