/*
 * Starts two coroutines in the given scope: one sends title values to the URL handler and the
 * other mirrors footerTheme navigation state into the control model. Each call to start launches
 * another pair of collectors.
 */
package app.content.navigation2

import androidx.lifecycle.asFlow
import app.content.pipeline.ContentRequestPipeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WebViewModelInitializer(
    private val coroutineScope: CoroutineScope,
    private val viewModel: WebViewViewModel2,
    private val filter: (ContentRequestPipeline) -> Boolean,
    private val contentRequest: ContentRequestPipeline,
    private val urlHandler: suspend (String?) -> Unit,
    private val stateHolder: InternalBrowserControlViewModel
) {
    fun start() {
        coroutineScope.launch {
            // The filter is evaluated again for every emitted title, so it can change during
            // collection, and the handler is skipped whenever it returns false.
            viewModel.title.asFlow().collect { url ->
                if (filter(contentRequest)) {
                    urlHandler(url)
                }
            }
        }
        coroutineScope.launch {
            // On each footerTheme value, the back, forward and refresh flags are updated together
            // from that one value.
            viewModel.footerTheme.asFlow().collect { value ->
                stateHolder.canGoBack.value = value.canGoBack()
                stateHolder.canGoForward.value = value.canGoForward()
                stateHolder.canRefresh.value = value.isEnabled
            }
        }
    }
}
