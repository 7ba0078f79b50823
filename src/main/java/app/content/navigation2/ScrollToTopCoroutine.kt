/*
 * Invoking this emits one Unit into the given view model's reloadRequests.
 */
package app.content.navigation2

class ScrollToTopCoroutine(private val viewModel: WebViewViewModel2) {
    suspend operator fun invoke() { viewModel.reloadRequests.emit(Unit) }
}
