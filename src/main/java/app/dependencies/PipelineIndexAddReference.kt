/*
 * Adds a ContentRequest to the manager's active tab, unlike PipelineAddReference, which takes an
 * explicit index.
 */
package app.dependencies

import app.content.ContentRequest
import app.content.MultiContentManager

class PipelineIndexAddReference(
    private val pipeline: MultiContentManager
) : (ContentRequest) -> Unit {
    override fun invoke(request: ContentRequest) = pipeline.addRequestToActiveTab(request)
}
