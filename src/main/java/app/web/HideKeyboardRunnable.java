/*
 * A Runnable that closes the soft keyboard for the window holding the given WebView, so the hiding
 * can be posted and run later.
 */
package app.web;

import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

/**
 * Class used to hide keyboard for webview
 */
public final class HideKeyboardRunnable implements Runnable
{
    public final InputMethodManager inputMethodManager;
    public final WebView webView;

    public HideKeyboardRunnable(InputMethodManager inputMethodManager,
                                WebView webView)
    {
        this.inputMethodManager = inputMethodManager;
        this.webView = webView;
    }

    @Override
    public void run()
    {
        inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }
}
