package app.content.navigation

import app.content.ContentRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps stack updates to the contents of the resulting stack.
 */
internal class StackContentsFlow(
    private val source: Flow<ContentStackUpdate>
) : Flow<List<ContentRequest>> {
    /**
     * Each collection subscribes to source again and emits one whole stack per update.
     */
    override suspend fun collect(collector: FlowCollector<List<ContentRequest>>) =
        source.collect(StackContentsCollector(collector))

}
