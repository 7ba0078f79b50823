/*
 * Launches a ContentDownloadRunner for the request's module URI on the host scope, and reports
 * whether it launched.
 */
package app.content.renvitro

import app.content.ContentDownloadRunner
import app.content.ContentRequest
import app.content.PipelineHost
import kotlinx.coroutines.launch

class DownloadStartFunction(
    private val host: PipelineHost
) : (ContentRequest) -> Boolean {
    override fun invoke(request: ContentRequest): Boolean {
        val uri = request.renviTro.module
        if (uri != null) {
            host.scope.launch { ContentDownloadRunner(host, uri).run() }
            // True means the download was launched, not finished; errors inside the launched
            // coroutine never reach this caller.
            return true
        }
        return false
    }
}
