/*
 * Exposes onValue to page script through @JavascriptInterface; neither the constructor nor onValue
 * keeps or acts on its arguments.
 */
package app.web;

import android.webkit.JavascriptInterface;

import welbemex.tordelor.webview.KgouiWebView;

public class ValueBridge {
    public ValueBridge(final KgouiWebView webView, final String javaScript) {}

    @JavascriptInterface
    public void onValue(String jsonValue) {
    }
}
