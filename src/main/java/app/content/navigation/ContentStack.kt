package app.content.navigation

import app.content.ContentCondition
import app.content.ContentRequest
import app.content.ScopeFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

/**
 * An indexable content stack. Provides functions to update the stack state safely. Allows for presentation
 * model specific functions like navigation parent styles.
 *
 * @param coroutineScope A coroutineScope in which to run state changes.
 */
class ContentStack(
    coroutineScope: CoroutineScope,
    private val getNavigationParentContentStackIndexer: suspend () -> NavigationParentIndexer
) : ContentCondition {

    /**
     * Unbounded extra buffer, so tryEmit from isAvailable never fails or drops a request; updates
     * queue and are handled one at a time, in order.
     */
    val updates = MutableSharedFlow<StackUpdate>(extraBufferCapacity = Int.MAX_VALUE)

    private val currentUpdate = flow {
        // Only this collector reads or replaces the stack, so updates need no locking.
        var stack = listOf<ContentRequest>()

        updates.collect { stackUpdate ->
            val stackUpdateResult = when (stackUpdate) {
                is StackUpdate.PushOrReplace -> {
                    when {
                        // Replace top if it's the same content.
                        stackUpdate.newContentRequest.renviTro == stack.lastOrNull()?.renviTro -> {
                            // Same renviTro as the top: the old top is swapped out and reported as
                            // removed.
                            pushOrReplace(stackUpdate.newContentRequest, stack.dropLast(1))
                                .copy(removedContentRequests = stack.takeLast(1))
                        }
                        // Reset stack to new content
                        stackUpdate.newContentRequest.contentStackManipulation is ScopeFilter.All -> {
                            pushOrReplace(stackUpdate.newContentRequest, listOf())
                                .copy(removedContentRequests = stack)
                        }
                        // Navigate to existing content higher in the stack, or push it if none matches
                        stackUpdate.newContentRequest.contentStackManipulation is ScopeFilter.Matching -> {
                            // The when branch checks the type without smart-casting the property,
                            // hence the explicit cast.
                            val filter = (stackUpdate.newContentRequest.contentStackManipulation as ScopeFilter.Matching).matcher
                            if (stack.any { filter(stackUpdate.newContentRequest, it) }) {
                                val removedRequests = mutableListOf<ContentRequest>()
                                var foundRequest = false
                                val manipulatedStack = mutableListOf<ContentRequest>()
                                // Walks from the top down. Entries above the match are removed,
                                // every matching entry becomes the new request, and entries below
                                // are kept in order. Example: [A, B, C, D] matching B gives [A,
                                // new] and removes [C, D].
                                stack.asReversed().forEach { request ->
                                    if (filter(stackUpdate.newContentRequest, request)) {
                                        foundRequest = true
                                        manipulatedStack.add(0, stackUpdate.newContentRequest)
                                    } else {
                                        if (foundRequest) {
                                            manipulatedStack.add(0, request)
                                        } else {
                                            removedRequests.add(0, request)
                                        }
                                    }
                                }
                                ContentStackUpdate(
                                    currentContentRequest = stackUpdate.newContentRequest,
                                    removedContentRequests = removedRequests,
                                    currentStack = manipulatedStack,
                                    type = ContentStackUpdate.Type.PUSH_OR_REPLACE
                                )
                            } else {
                                pushOrReplace(stackUpdate.newContentRequest, stack)
                            }
                        }
                        // Push new content with navigation parent
                        stackUpdate.newContentRequest.renviTro.isSelected || stackUpdate.newContentRequest.renviTro.isDefault -> {
                            // Requires renviTro.category to be non-null here; a null throws and ends the
                            // update loop.
                            updateStackForNavigationParent(stackUpdate.newContentRequest, stack)
                        }
                        // Push new content as is
                        else -> {
                            pushOrReplace(stackUpdate.newContentRequest, stack)
                        }
                    }
                }
                is StackUpdate.UpdateNavigationParent -> {
                    // Everything from the resolved index to the top is removed, then the request
                    // is pushed.
                    val splitStack = splitStack(
                        (getNavigationParentContentStackIndexer.invoke())
                            .resolveIndex(stackUpdate.navigationParent, stack),
                        stack
                    )
                    ContentStackUpdate(
                        currentContentRequest = stackUpdate.contentRequest,
                        removedContentRequests = splitStack.removed,
                        currentStack = splitStack.newStack + stackUpdate.contentRequest,
                        type = ContentStackUpdate.Type.PUSH_OR_REPLACE
                    )
                }
                StackUpdate.Pop -> {
                    // Removes only the top entry. A Pop queued while one entry remains (two backs
                    // before stackSize caught up) is dropped, since last() throws on an empty result.
                    if (stack.size < 2) return@collect
                    val splitStack = splitStack(stack.lastIndex, stack)
                    ContentStackUpdate(
                        currentContentRequest = splitStack.newStack.last(),
                        removedContentRequests = splitStack.removed,
                        currentStack = splitStack.newStack,
                        type = ContentStackUpdate.Type.POP
                    )
                }
            }

            // Emitted before the next update is read; that update then works on this result's
            // stack.
            emit(stackUpdateResult)
            stack = stackUpdateResult.currentStack
        }
    }
        .stateIn(
            coroutineScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )

    /**
     * Drops the initial null. Subscribers still get the latest update, because currentUpdate is a
     * StateFlow.
     */
    val sharedUpdates = currentUpdate
        .filterNotNull()
        .shareIn(
            coroutineScope,
            SharingStarted.Lazily,
            0
        )

    val stackSize = StackSizeFlow(sharedUpdates)
        .stateIn(coroutineScope, SharingStarted.Eagerly, 0)

    val stackContents = StackContentsFlow(sharedUpdates)
        .stateIn(coroutineScope, SharingStarted.Eagerly, listOf())

    /**
     * Not a pure check: when there is something to go back to, it also queues a Pop, keeping at
     * least one entry.
     */
    override fun isAvailable() = (stackSize.value > 1).also { if (it) updates.tryEmit(StackUpdate.Pop) }

    /**
     * Pushes new content onto the stack.
     * Returns a state describing the push.
     */
    private fun pushOrReplace(contentRequest: ContentRequest, currentStack: List<ContentRequest>) =
        ContentStackUpdate(
            currentContentRequest = contentRequest,
            removedContentRequests = listOf(),
            currentStack = currentStack + contentRequest,
            type = ContentStackUpdate.Type.PUSH_OR_REPLACE
        )

    /**
     * Returns the latest content stack update.
     */
    fun getCurrentUpdate() = currentUpdate.value

    /**
     * Result of splitStack: the entries taken off the top and the entries left.
     */
    data class PopResult(
        val removed: List<ContentRequest>,
        val newStack: List<ContentRequest>
    )

    /**
     * Splits the stack into replaced and removed content.
     */
    private fun splitStack(index: Int, stack: List<ContentRequest>): PopResult {
        /**
         * Index past the top removes nothing. Example: [A, B, C, D] with index 1 removes [B, C, D]
         * and leaves [A].
         */
        return if (stack.lastIndex >= index) {
            val removed = stack.takeLast(stack.lastIndex - index + 1)
            PopResult(
                removed = removed,
                newStack = stack.dropLast(removed.size)
            )
        } else {
            PopResult(
                removed = listOf(),
                newStack = stack
            )
        }
    }

    /**
     * Pushes the content after removing the stack entries from the index resolved for its navigation parent.
     */
    private suspend fun updateStackForNavigationParent(
        contentRequest: ContentRequest,
        currentStack: List<ContentRequest>
    ): ContentStackUpdate {
        val navigationParent = contentRequest.renviTro.category!!
        val splitStack = splitStack(
            (getNavigationParentContentStackIndexer.invoke())
                .resolveIndex(navigationParent, currentStack),
            currentStack
        )
        return ContentStackUpdate(
            currentContentRequest = contentRequest,
            removedContentRequests = splitStack.removed,
            currentStack = splitStack.newStack + contentRequest,
            type = ContentStackUpdate.Type.PUSH_OR_REPLACE
        )
    }

    /**
     * Requests to update the stack.
     */
    sealed class StackUpdate {
        /**
         * Handled by replacing the top, resetting, matching, or navigation parent, in that order.
         */
        data class PushOrReplace(val newContentRequest: ContentRequest) : StackUpdate()
        data class UpdateNavigationParent(
            val contentRequest: ContentRequest,
            val navigationParent: String
        ) : StackUpdate()

        /**
         * Removes the top entry only.
         */
        object Pop : StackUpdate()
    }
}
