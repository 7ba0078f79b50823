/*
 * Builds a new content stack on every call, sharing the dependencies' coroutine scope and using a
 * ContentStackCoroutine over the same dependencies for the parent-index lookup.
 */
package app.dependencies

import app.content.navigation.ContentStack

internal class ContentStackCreator(private val dependencies: EntryPointDependenciesImpl) : () -> ContentStack {
    override fun invoke(): ContentStack {
        return ContentStack(
            coroutineScope = dependencies.coroutineScope,
            getNavigationParentContentStackIndexer = ContentStackCoroutine(dependencies)::invoke
        )
    }
}
