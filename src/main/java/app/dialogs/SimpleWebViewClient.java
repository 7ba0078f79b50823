package app.dialogs;

import android.webkit.WebViewClient;

/**
 * Plain WebViewClient for static HTML such as the navigation menu footer: pages load in the
 * WebView itself with the default handling.
 */
public class SimpleWebViewClient extends WebViewClient {
}
