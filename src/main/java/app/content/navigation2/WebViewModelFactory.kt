/*
 * Builds a JavaScript bridge bound to the model fixed at construction, posting every bridge
 * payload to its webBridgeState.
 */
package app.content.navigation2

import app.webbridge.handlers.JavaScriptCallbackListener

class WebViewModelFactory(
    private val viewModel: WebViewDependencies,
    private val callbackViewModel: WebViewViewModel2
) : () -> JavaScriptCallbackListener {
    override fun invoke(): JavaScriptCallbackListener {
        return viewModel.createJavaScriptWebBridge(
            { payload ->
                callbackViewModel.webBridgeState.postValue(payload)
            }
        )
    }
}
