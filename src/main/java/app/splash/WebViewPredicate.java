package app.splash;

import android.view.View;
import android.webkit.WebView;

public final class WebViewPredicate implements e.o.b.l {
    /**
     * Has no state, so one shared instance serves everyone. Returns true only for WebView and its
     * subclasses, and false for null.
     */
    public static final WebViewPredicate INSTANCE = new WebViewPredicate();

    @Override
    public final Object o(Object obj) {
        return Boolean.valueOf(((View) obj) instanceof WebView);
    }
}
