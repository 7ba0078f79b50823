/*
 * Sends each pipeline an initial content request built from its root module, skipping pipelines
 * whose module is null.
 */
package app.content

import app.network.page.HttpRequestParams

internal suspend fun PipelineState.ContentTabLoader() {
    pipelines.forEach { root ->
        val url = root.rootRenviTro.module
        if (url != null) {
            val requestParams = HttpRequestParams(url)
            val contentRequest = ContentRequest(root.rootRenviTro, requestParams)
            root.contentRequestIntake.handleContentRequest(contentRequest)
        }
    }
}
