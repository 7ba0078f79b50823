/*
 * Forwards each content request to the shared content stack's addContentRequest, always passing 0
 * as the first argument.
 */
package app.dependencies

import app.content.ContentRequest

internal class ContentRequestHandler(private val dependencies: EntryPointDependenciesImpl) : (ContentRequest) -> Unit{
    override fun invoke(request: ContentRequest) {
        dependencies.contentStack.addContentRequest(0, request)
    }
}
