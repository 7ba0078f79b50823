/*
 * Turns a content stack into a request handler by calling the dependencies'
 * createContentPresenter.
 */
package app.dependencies

import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper

import app.content.navigation.ContentStack

internal class ContentStackLoader(private val dependencies: EntryPointDependenciesImpl) : (ContentStack) -> ContentRequestHandlerAndJavaScriptPostInterceptHelper {
    override fun invoke(contentStack: ContentStack): ContentRequestHandlerAndJavaScriptPostInterceptHelper {
        // A new show function is built on each call, and primaryContent is read at that moment
        // rather than at construction.
        return dependencies.createContentPresenter(contentStack, ContentShowReference2(dependencies.primaryContent))
    }
}
