/*
 * Invoking this suspends while the view model's makeDownloadRequest handles the stored content
 * request.
 */
package app.content.navigation2

import app.content.ContentRequest

class RequestDownloadCoroutine(
    private val viewModel: WebViewViewModel2,
    private val request: ContentRequest
) {
    suspend operator fun invoke() {
        viewModel.makeDownloadRequest(request)
    }
}
