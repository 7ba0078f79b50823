/*
 * A suspending function that hands each content request to the dependencies' content flow, which
 * runs it as a download request.
 */
package app.dependencies

import app.content.ContentRequest

internal class ContentLoadContinuation(private val dependencies: EntryPointDependenciesImpl) : suspend (ContentRequest) -> Unit {
    override suspend fun invoke(item: ContentRequest) {
        dependencies.appContentFlow.runDownloadRequest(item)
    }
}
