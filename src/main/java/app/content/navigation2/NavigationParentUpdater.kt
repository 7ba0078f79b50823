/*
 * Asks the content stack to change the navigation parent of the request currently on top by
 * emitting an UpdateNavigationParent update.
 */
package app.content.navigation2

import app.content.navigation.ContentStack
import app.content.pipeline.ContentRequestPipeline

class NavigationParentUpdater(
    private val contentProvider: ContentRequestPipeline
) : (String) -> Unit {
    override fun invoke(newNavigationParent: String) {
        val contentStack = contentProvider.contentStack
        // If the stack has no current update, or that update has no current request, the new
        // parent is dropped without emitting anything.
        contentStack.getCurrentUpdate()?.let { update ->
            update.currentContentRequest?.also { currentContentRequest ->
                contentStack.updates.tryEmit(
                    ContentStack.StackUpdate.UpdateNavigationParent(
                        currentContentRequest,
                        newNavigationParent
                    )
                )
            }

        }
    }
}
