/*
 * Acts as a function that forwards every content request to the pipeline's intake handler and
 * returns the ContentRequestResult exactly as produced there.
 */
package app.content.navigation2

import app.content.ContentRequest
import app.content.pipeline.ContentRequestPipeline
import app.content.pipeline.ContentRequestResult

class ContentStackHandler(
    private val viewModel: WebViewDependencies,
    private val contentProvider: ContentRequestPipeline
) : (ContentRequest) -> ContentRequestResult {
    override fun invoke(contentRequest: ContentRequest): ContentRequestResult {
        return contentProvider.contentRequestIntake.handleContentRequest(contentRequest)
    }
}
