/*
 * Checks that a response has a content type, then launches its download in the pipeline host's
 * scope.
 */
package app.dependencies

import app.content.ContentRequest
import app.content.PipelineHost
import app.extensions.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Response

class StartDownloadFunction(
    private val pipelineHost: PipelineHost
) : (ContentRequest, Response) -> Unit {
    override fun invoke(contentRequest: ContentRequest, response: Response) {
        val contentType = response.contentType
        // The check runs before launching, so a missing content type throws to the caller instead
        // of inside the coroutine.
        if (contentType == null) {
            throw IllegalArgumentException("Cannot download content without a content type")
        }
        pipelineHost
            .scope
            .launch(Dispatchers.IO) {
                pipelineHost.downloadContent(
                    contentType = contentType,
                    contentRequest = contentRequest,
                    response = response
                )
            }
    }
}
