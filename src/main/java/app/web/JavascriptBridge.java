/*
 * Carries calls from page script to the app. Each @JavascriptInterface method wraps its string
 * arguments in a small value object, or passes them through as they are, and forwards them to the
 * BridgeListener given at construction. Separately, getInterceptHeader lazily reads the
 * post_interceptor raw resource into a static cache shared by every bridge instance.
 */
package app.web;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import edu.ksom.webmobile.R;

import app.dialogs.VersionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

import welbemex.tordelor.application.TordelorApplication;

public class JavascriptBridge {
    public static final String TAG = "g";

    /**
     * Receives every call from page script; it is set only in the constructor and is not
     * null-checked before use.
     */
    public BridgeListener listener;

    public JavascriptBridge(BridgeListener listener) {
        this.listener = listener;
    }

    /**
     * Filled on the first getInterceptHeader call; static, so every bridge shares it for the life
     * of the process.
     */
    public static String interceptHeader;
    public static String getInterceptHeader() {
        if (interceptHeader == null) {
            InputStream rawText = TordelorApplication.instance.getResources().openRawResource(R.raw.post_interceptor);
            // The \A delimiter matches only the start of input, so one next() returns the whole
            // stream; an empty resource yields no token, hence the empty-string fallback.
            Scanner scanner = new Scanner(rawText).useDelimiter("\\A");
            String text;
            if (scanner.hasNext()) {
                text = scanner.next();
            } else {
                text = "";
            }
            try {
                // Closing can throw IOException; that is only logged, and the text already read is
                // still cached.
                rawText.close();
                if (!TextUtils.isEmpty("") && !"".toLowerCase(Locale.ENGLISH).contains("utf")) {
                    text = new String(text.getBytes(), 0, text.length(), "");
                }
            } catch (IOException e) {
                Log.e(VersionUtils.TAG, "issue converting web stream");
            }
            // Cached even when empty, so a blank resource is not re-read on later calls.
            interceptHeader = text;
        }
        return interceptHeader;
    }

    @JavascriptInterface
    public void customAjax(String method) {
        listener.onAjax(new AjaxRequestContents(method));
    }

    @JavascriptInterface
    public void customSubmit(String action, String json, String method, String enctype) {
        listener.onSubmit(new FormRequestContents(action, json, method, enctype));
    }

    @JavascriptInterface
    public void customLinkClick(String event) {
        listener.onLinkClick(event);
    }

    /**
     * Value holder for one ajax call from script; toString exists for logging.
     */
    public static class AjaxRequestContents {
        public String mMethod;

        public AjaxRequestContents(String method) {
            mMethod = method;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AjaxRequestContents{");
            sb.append("mMethod='").append(mMethod).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Holds the four form-submission strings exactly as script passed them, with no checking; json
     * stays raw text.
     */
    public static class FormRequestContents {
        public String mAction;
        public String mJson;
        public String mMethod;
        public String mEnctype;

        public FormRequestContents(String action, String json, String method, String enctype) {
            mAction = action;
            mJson = json;
            mMethod = method;
            mEnctype = enctype;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("FormRequestContents{");
            sb.append("mAction='").append(mAction).append('\'');
            sb.append(", mJson='").append(mJson).append('\'');
            sb.append(", mMethod='").append(mMethod).append('\'');
            sb.append(", mEnctype='").append(mEnctype).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Implemented by the host; onLinkClick receives the event string from customLinkClick
     * unchanged, whatever the parameter is named.
     */
    public interface BridgeListener {
        void onLinkClick(String url);
        void onSubmit(FormRequestContents contents);
        void onAjax(AjaxRequestContents ajaxRequestContents);
    }
}
