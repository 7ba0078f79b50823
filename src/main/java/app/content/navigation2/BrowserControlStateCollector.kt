package app.content.navigation2

import app.content.bridge.NoOpWebViewNavigation
import kotlinx.coroutines.flow.FlowCollector

class BrowserControlStateCollector(
    private val viewModel: WebViewViewModel2,
    private val viewModelProvider: WebViewDependencies
) : FlowCollector<InternalBrowserControlViewModel.BrowserCommand> {
    override suspend fun emit(value: InternalBrowserControlViewModel.BrowserCommand) {
        // Without a footerTheme value, Back, Forward and Refresh fall through to the no-op
        // navigation.
        val navigationHandler = viewModel.footerTheme.value ?: NoOpWebViewNavigation
        when(value) {
            InternalBrowserControlViewModel.BrowserCommand.Back -> navigationHandler.goBack()
            InternalBrowserControlViewModel.BrowserCommand.Forward -> navigationHandler.goForward()
            InternalBrowserControlViewModel.BrowserCommand.Browser -> {
                // Skipped when there is no current page or it has no URL.
                viewModel.currentPage.value?.url?.let { url ->
                    viewModelProvider.openInExternalBrowser(url)
                }
            }
            InternalBrowserControlViewModel.BrowserCommand.Refresh -> navigationHandler.reload()
        }
    }
}
