/*
 * Selects the active pipeline index from a pipeline state.
 */
package app.content

internal object TitleSelector : (PipelineState) -> @JvmSuppressWildcards Int {
    override fun invoke(configTabs: PipelineState): Int {
        return configTabs.activePipelineIndex
    }
}
