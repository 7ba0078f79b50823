package app.content

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal fun activeContentChanges(
    changes: Flow<PipelineState>
): Flow<ActiveContentChange> = channelFlow {
    changes.collectLatest { states ->
        // Collectors are launched in the producer scope, not in the collectLatest block
        states.pipelines.forEach { root -> launch {
            // Each stack update becomes one change: its removed requests go out, and its current
            // request is the only one added.
            root.contentStack.sharedUpdates.collect { update ->
                send(ActiveContentChange(update.removedContentRequests, listOf(update.currentContentRequest)))
            }
        } }
    }
}
