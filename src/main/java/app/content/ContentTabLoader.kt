package app.content

import app.network.page.HttpRequestParams

internal suspend fun PipelineState.ContentTabLoader() {
    pipelines.forEach { root ->
        val url = root.renviTro.resolvedUrl()
        // A root whose URL does not resolve is skipped and gets no request.
        if (url != null) {
            val requestParams = HttpRequestParams(url)
            val contentRequest = ContentRequest(root.renviTro, requestParams)
            root.intake.submit(contentRequest)
        }
    }
}
