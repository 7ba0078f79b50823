package app.content.navigation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps stack updates to the size of the resulting stack.
 */
internal class StackSizeFlow(
    private val source: Flow<ContentStackUpdate>
) : Flow<Int> {
    /**
     * Each collection subscribes to source again and emits one size per update.
     */
    override suspend fun collect(collector: FlowCollector<Int>) =
        source.collect(StackSizeCollector(collector))

}
