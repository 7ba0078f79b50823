/*
 * Runnable that, when run, applies the stored one-argument function to the stored web view.
 */
package app.activity.bridge;

import android.webkit.WebView;

public final class RunOnUiThreadRunnable implements Runnable {

    public final kotlin.jvm.functions.Function1 block;
    public final WebView webView;

    public RunOnUiThreadRunnable(kotlin.jvm.functions.Function1 function1, WebView webView) {
        this.block = function1;
        this.webView = webView;
    }

    @Override
    public final void run() {
        kotlin.jvm.functions.Function1 block = this.block;
        WebView webView = this.webView;
        // A null block or view throws a NullPointerException here, before invoke is reached.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(block, "$block");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "$this_runOnUiThread");
        block.invoke(webView);
    }
}
