/*
 * Passes each content request straight to the pipeline's intake and returns that result unchanged,
 * letting callers use the handler as a plain function.
 */
package app.content.navigation2

import app.content.ContentRequest
import app.content.pipeline.ContentRequestPipeline
import app.content.pipeline.ContentRequestResult

class ContentRequestHandler(
    private val viewModel: WebViewDependencies,
    private val contentProvider: ContentRequestPipeline
) : (ContentRequest) -> ContentRequestResult {
    override fun invoke(contentRequest: ContentRequest): ContentRequestResult {
        return contentProvider.contentRequestIntake.handleContentRequest(contentRequest)
    }
}
