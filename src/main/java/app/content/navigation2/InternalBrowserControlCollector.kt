/*
 * Relays the command flow to a new BrowserControlStateCollector, suspending the caller until that
 * flow finishes collecting.
 */
package app.content.navigation2

class InternalBrowserControlCollector(
    private val scope: InternalBrowserControlViewModel,
    private val viewModel: WebViewViewModel2,
    private val viewModelProvider: WebViewDependencies
)
{
    suspend fun collect() {
        scope.commands.collect(
            BrowserControlStateCollector(
                viewModel,
                viewModelProvider
            )
        )
    }
}
