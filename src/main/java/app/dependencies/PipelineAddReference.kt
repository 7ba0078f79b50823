/*
 * Forwards an index and a ContentRequest to MultiContentManager.addContentRequest, exposed as an
 * (Int, ContentRequest) -> Unit callback.
 */
package app.dependencies

import app.content.ContentRequest
import app.content.MultiContentManager

class PipelineAddReference(
    private val pipeline: MultiContentManager
) : (Int, ContentRequest) -> Unit {
    override fun invoke(index: Int, contentRequest: ContentRequest) =
        pipeline.addContentRequest(index, contentRequest)
}
