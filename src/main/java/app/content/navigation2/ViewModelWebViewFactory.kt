/*
 * Builds a JavaScript bridge for any model passed in, so that every payload from the bridge is
 * posted to that model's webBridgeState.
 */
package app.content.navigation2

import app.webbridge.handlers.JavaScriptCallbackListener

class ViewModelWebViewFactory(private val viewModel: WebViewDependencies) :
    (WebViewViewModel2) -> JavaScriptCallbackListener {
    override fun invoke(webViewModel: WebViewViewModel2): JavaScriptCallbackListener {
        return viewModel.createJavaScriptWebBridge(
            { payload ->
                webViewModel.webBridgeState.postValue(payload)
            }
        )
    }
}
