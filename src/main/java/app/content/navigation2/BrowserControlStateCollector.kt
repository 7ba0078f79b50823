/*
 * Turns each browser command from the control flow into an action on the page's navigation
 * handler, or opens the current page externally.
 */
package app.content.navigation2

import app.activity.bridge.DefaultWebViewNavigation
import kotlinx.coroutines.flow.FlowCollector

class BrowserControlStateCollector(
    private val viewModel: WebViewViewModel2,
    private val viewModelProvider: WebViewDependencies
) : FlowCollector<InternalBrowserControlViewModel.BrowserCommand> {
    override suspend fun emit(value: InternalBrowserControlViewModel.BrowserCommand) {
        // When footerTheme holds no value, DefaultWebViewNavigation is used, so back, forward and
        // refresh always have a receiver.
        val navigationHandler = viewModel.footerTheme.value ?: DefaultWebViewNavigation
        when(value) {
            InternalBrowserControlViewModel.BrowserCommand.GO_BACK -> navigationHandler.goBack()
            InternalBrowserControlViewModel.BrowserCommand.GO_FORWARD -> navigationHandler.goForward()
            InternalBrowserControlViewModel.BrowserCommand.OPEN_IN_EXTERNAL_BROWSER -> {
                // This is a no-op when there is no current page or its url is null, so nothing is
                // opened externally.
                viewModel.currentPage.value?.url?.let { url ->
                    viewModelProvider.openInExternalBrowser(url)
                }
            }
            InternalBrowserControlViewModel.BrowserCommand.REFRESH -> navigationHandler.reload()
        }
    }
}
