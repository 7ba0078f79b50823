/*
 * Forwards each stack update's resulting stack size to the wrapped collector; StackSizeFlow
 * collects through it.
 */
package app.content.navigation

import kotlinx.coroutines.flow.FlowCollector

internal class StackSizeCollector(private val collector: FlowCollector<Int>) :
    FlowCollector<ContentStackUpdate> {
    override suspend fun emit(value: ContentStackUpdate) {
        collector.emit(value.currentStack.size)
    }

}
