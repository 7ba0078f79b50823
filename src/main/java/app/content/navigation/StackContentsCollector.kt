/*
 * Re-emits each incoming stack update as its resulting currentStack list to the wrapped collector,
 * backing StackContentsFlow.
 */
package app.content.navigation

import app.content.ContentRequest
import kotlinx.coroutines.flow.FlowCollector

internal class StackContentsCollector(private val collector: FlowCollector<List<ContentRequest>>) :
    FlowCollector<ContentStackUpdate> {
    override suspend fun emit(value: ContentStackUpdate) {
        collector.emit(value.currentStack)
    }

}
