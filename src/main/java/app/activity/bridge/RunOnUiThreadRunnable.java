package app.activity.bridge;

import android.webkit.WebView;

/**
 * Applies the stored block to the stored WebView on whichever thread runs it.
 */
public final class RunOnUiThreadRunnable implements Runnable {

    public final e.o.b.l block;
    public final WebView webView;

    public RunOnUiThreadRunnable(e.o.b.l function1, WebView webView) {
        this.block = function1;
        this.webView = webView;
    }

    @Override
    public final void run() {
        e.o.b.l block = this.block;
        WebView webView = this.webView;
        e.o.c.k.e(block, "$block");
        e.o.c.k.e(webView, "$this_runOnUiThread");
        block.o(webView);
    }
}
