/*
 * Shared, stateless predicate that returns Boolean true only when the given object is a WebView. A
 * null argument gives false.
 */
package app.splash;

import kotlin.jvm.functions.Function1;

import android.view.View;
import android.webkit.WebView;

public final class WebViewPredicate implements Function1 {
    public static final WebViewPredicate INSTANCE = new WebViewPredicate();

    @Override
    public final Object invoke(Object obj) {
        return Boolean.valueOf(((View) obj) instanceof WebView);
    }
}
