/*
 * Turns pipeline state into a stream of active content changes: each time the pipeline list
 * changes, it listens to every pipeline's content stack and reports the requests removed and the
 * one now current.
 */
package app.content

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal fun activeContentChanges(
    changes: Flow<PipelineState>
): Flow<ActiveContentChange> = channelFlow {
    changes.map { it.pipelines }.distinctUntilChanged().collectLatest { pipelines ->
        // Collectors are launched in the collectLatest block, so a new set of pipelines cancels them
        coroutineScope { pipelines.forEach { root -> launch {
            // Each update names a single current request, wrapped in a one-item list.
            root.contentStack.sharedUpdates.collect { update ->
                send(ActiveContentChange(update.removedContentRequests, listOf(update.currentContentRequest)))
            }
        } } }
    }
}
