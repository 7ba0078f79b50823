/*
 * Follows the same path as ContentStackLoader and calls createContentPresenter with the given
 * stack.
 */
package app.dependencies

import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper

import app.content.navigation.ContentStack

internal class ContentStackLoaderNoShow(private val dependencies: EntryPointDependenciesImpl) : (ContentStack) -> ContentRequestHandlerAndJavaScriptPostInterceptHelper {
    override fun invoke(contentStack: ContentStack): ContentRequestHandlerAndJavaScriptPostInterceptHelper {
        // Null goes where ContentStackLoader passes its show function, so the presenter built here
        // gets no show function.
        return dependencies.createContentPresenter(contentStack, null)
    }
}
