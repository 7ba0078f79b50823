package app.content.navigation2

import app.content.ContentRequest
import app.content.pipeline.ContentRequestPipeline

class ContentRequestHandler(
    private val viewModel: WebViewDependencies,
    private val contentProvider: ContentRequestPipeline
) : (ContentRequest) -> Any? {
    /**
     * Hands the request to the pipeline intake; viewModel is not used here.
     */
    override fun invoke(contentRequest: ContentRequest): Any? {
        return contentProvider.intake.process(contentRequest)
    }
}
