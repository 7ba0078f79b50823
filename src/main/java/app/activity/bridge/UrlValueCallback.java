/*
 * Takes a string result from the web view, then unquotes and unescapes it. It builds a
 * RenviTroImpl from that text and the three suppliers held in RenviTroCreator, and passes any
 * module URL that getModule yields to owner.publishPage along with the web view. The literal text
 * null is ignored, and any throwable raised on the way leaves onReceiveValue unchanged through
 * sneakyThrow.
 */
package app.activity.bridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;

/**
 * Turns a string value returned by the web view into a URL and publishes it as the owner's page.
 */
public final class UrlValueCallback implements ValueCallback<String> {

    public final TordelorWebViewClient owner;
    public final WebView webView;

    public UrlValueCallback(TordelorWebViewClient tordelorWebViewClient, WebView webView2) {
        this.owner = tordelorWebViewClient;
        this.webView = webView2;
    }

    @Override
    public final void onReceiveValue(String obj) {
        try {
            TordelorWebViewClient owner = this.owner;
            WebView webView = this.webView;
            String value = obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "$view");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "s");
            // Only the exact four-letter text null is skipped; a quoted "null" still goes on to be
            // parsed.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(value, "null")) {
                // strip the surrounding quotes and unescape the returned string
                String unquoted = value.substring(1, value.length() - 1);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unquoted, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                // Backslash pairs collapse before escaped quotes, so a returned "a\\b" becomes a\b
                // and "say \"hi\"" becomes say "hi". A value shorter than two characters makes
                // substring throw.
                String unescaped = unquoted.replace("\\\\", "\\").replace("\\\"", "\"");
                // All of RenviTroCreator's suppliers must be set before a value arrives. Otherwise
                // this Exception leaves onReceiveValue through sneakyThrow.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw new Exception("RenviTroCreator.init() must be called before calling create()");
                }
                kotlin.jvm.functions.Function0<String> getAppUrl = RenviTroCreator.getAppUrl;
                if (getAppUrl == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                    throw null;
                }
                kotlin.jvm.functions.Function0<String> getBaseUrl = RenviTroCreator.getBaseUrl;
                if (getBaseUrl == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                    throw null;
                }
                // getApplicationId is not covered by the check above, so when it alone is missing
                // the failure is an UninitializedPropertyAccessException rather than that
                // Exception.
                kotlin.jvm.functions.Function0<String> getApplicationId = RenviTroCreator.getApplicationId;
                if (getApplicationId == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                    throw null;
                }
                String url = new RenviTroImpl(unescaped, getAppUrl, getBaseUrl, getApplicationId).getModule();
                // A null from getModule publishes nothing.
                if (url != null) {
                    owner.publishPage(webView, url);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves as is. The RuntimeException return type
        // only lets the caller write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
