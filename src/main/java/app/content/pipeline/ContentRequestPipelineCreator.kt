/*
 * Holds factories for content stacks and request handlers, and links a stack to an intake so that
 * popping the stack resubmits the new current request. configContentStackAndContentIntake collects
 * the stack's updates in the creator's coroutineScope. StackFlow keeps only POP updates, and each
 * one is sent back through the intake.
 */
package app.content.pipeline

import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper
import app.content.ScopeFilter
import app.content.navigation.ContentStack
import app.content.navigation.ContentStackUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Suppress("EXPERIMENTAL_API_USAGE")
class ContentRequestPipelineCreator(
    private val coroutineScope: CoroutineScope,
    val createContentStack: () -> ContentStack,
    val createDefaultContentRequestHandlerAndJavaScriptPostInterceptHelper: (ContentStack) -> ContentRequestHandlerAndJavaScriptPostInterceptHelper,
    val createModalContentRequestHandlerAndJavaScriptPostInterceptHelper: (ContentStack) -> ContentRequestHandlerAndJavaScriptPostInterceptHelper,
) {
    fun configContentStackAndContentIntake(contentStack: ContentStack, contentIntake: ContentRequestIntake) {
        StackFlow(contentStack.sharedUpdates)
            .onEach { update ->
                val currentRequest = update.currentContentRequest
                // The request names itself as referrer, so the intake keeps that referrer instead
                // of taking the last stacked request, and ScopeFilter.Origin replaces its stack
                // manipulation.
                val request = currentRequest.copy(
                    contentStackManipulation = ScopeFilter.Origin,
                    referringContentRequest = currentRequest,
                )
                contentIntake.handleContentRequest(request)
            }
            .launchIn(coroutineScope)
    }

    // Passes on only the POP updates of the content stack.
    private class StackFlow(val upstream: Flow<ContentStackUpdate>) : Flow<ContentStackUpdate> {
        override suspend fun collect(collector: FlowCollector<ContentStackUpdate>) {
            upstream.collect {
                if (it.type == ContentStackUpdate.Type.POP) {
                    collector.emit(it)
                }
            }
        }
    }
}
