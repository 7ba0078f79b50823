package app.content.navigation2

import app.content.ContentRequest
import app.content.pipeline.ContentRequestPipeline

class ContentStackHandler(
    private val viewModel: WebViewDependencies,
    private val contentProvider: ContentRequestPipeline
) : (ContentRequest) -> Any? {
    /**
     * Same as ContentRequestHandler: forwards the request to the pipeline intake.
     */
    override fun invoke(contentRequest: ContentRequest): Any? {
        return contentProvider.intake.process(contentRequest)
    }
}
