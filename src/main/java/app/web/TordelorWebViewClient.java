/*
 * Handles a web view's navigation, page-load, error and HTTP-auth callbacks, and records the form,
 * ajax and link events that the JavaScript bridge reports. The bridge callbacks fill per-instance
 * fields (request method, GET flag, pending POST URL and body, redirect module, bridge-navigated
 * flag). The WebView callbacks read those fields later: redirectUrl chooses where an auth failure
 * goes, and bridgeNavigated decides whether a finished page becomes the fragment's fallback URL. A
 * non-stale onPageFinished resets the method to GET and clears the redirect and bridge flags, so
 * these values last for one page load. A static pending handler, guarded by a shared lock, is
 * destroyed whenever any instance starts a page.
 */
package app.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Toast;


import edu.ksom.webmobile.R;

import app.activity.HostActivity;
import app.activity.TordelorBaseActivity;
import app.webbridge.handlers.WebBridgeHandler;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;
import app.network.page.AuthCredentialsParser;
import app.network.page.HttpHelper;
import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.webview.KgouiWebView;

public class TordelorWebViewClient extends WebViewClient implements JavascriptBridge.BridgeListener {
    public static final String TAG = TordelorWebViewClient.class.getSimpleName();
    /**
     * Held weakly so the client does not keep the activity alive; each callback fetches it again
     * through PageLoader.getActivity.
     */
    public final WeakReference<ModuleActivity> activityRef;
    /**
     * False from onPageStarted until onPageFinished, which sets it even for stale views.
     */
    public boolean pageFinished = false;

    public TordelorWebViewClient(ModuleActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Guards pendingLoad, which is static and so shared by every client instance.
     */
    public static final Object LOCK = new Object();

    /**
     * Taken and destroyed at the start of the next page load in any instance.
     */
    public static WebBridgeHandler pendingLoad;

    public String requestMethod;
    /**
     * Set by a GET form submit; shouldOverrideUrlLoading reads it to decide whether to reset the
     * fragment's pendingLoad2.
     */
    public boolean getRequested;
    /**
     * Filled only by a POST submit made while the current fragment has a web view.
     */
    public String pendingUrl;
    public String pendingBody;

    public boolean bridgeNavigated; // set by onAjax, cleared when a page finishes
    /**
     * Module of the last clicked link. It is the destination after a failed auth challenge and is
     * compared in shouldOverrideUrlLoading.
     */
    public String redirectUrl;

    @Override
    public void onLinkClick(String url) {
        // A null or empty URL clears the redirect, while a parsed link without a module keeps the
        // previous value.
        if (url != null && !url.isEmpty()) {
            // Throws unchecked, via sneakyThrow, when the app and base URLs are not yet set.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                RenviTroCreator.getApplicationId);
            if (renviTro.getModule() != null) {
                this.redirectUrl = renviTro.getModule();
            }
        } else {
            this.redirectUrl = null;
        }
    }

    @Override
    public void onSubmit(JavascriptBridge.FormRequestContents params) {
        this.requestMethod = params.mMethod;
        // The method is compared case-insensitively; other methods such as PUT only update
        // requestMethod.
        if (this.requestMethod.equalsIgnoreCase("GET")) {
            this.getRequested = true;
        } else if (this.requestMethod.equalsIgnoreCase("POST")) {
            ModuleActivity activity = PageLoader.getActivity(activityRef);
            if (activity == null) return;
            BaseModuleFragment fragment = activity.currentFragment();
            // POST contents are dropped when no current fragment web view exists to receive them.
            if (fragment == null || fragment.webView == null) return;
            this.pendingUrl = params.mAction;
            this.pendingBody = params.mJson;
        }
    }

    @Override
    public void onAjax(JavascriptBridge.AjaxRequestContents params) {
        this.requestMethod = params.mMethod;
        // Stops onPageFinished from replacing the fallback URL for the page that loads next.
        this.bridgeNavigated = true;
    }

    /**
     * Returns true when the activity is alive but the given view is not the current fragment's web view.
     */
    public final boolean isStaleView(WebView view) {
        ModuleActivity activity = PageLoader.getActivity(activityRef);
        // A missing or finishing activity counts as not stale, so callers go on with their normal
        // handling.
        if (activity == null || activity.isFinishing()) return false;
        BaseModuleFragment fragment = activity.currentFragment();
        // A fragment without a web view makes every view count as stale.
        return fragment == null || fragment.webView == null || !fragment.webView.equals(view);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // Set before the stale check, so the flag tracks every view this client serves.
        pageFinished = true;
        if (isStaleView(view)) {
            return;
        }
        // The next request is assumed to be GET until a bridge callback reports otherwise.
        requestMethod = "GET";
        final ModuleActivity activity = PageLoader.getActivity(activityRef);
        if (activity != null) {

            activity.setLoaderVisible(false);

            BaseModuleFragment currentFragment = activity.currentFragment();
            // Only web fragments are updated, and only for http or https URLs.
            if (currentFragment instanceof KgoWebFragment && URLUtil.isNetworkUrl(url)) {
                KgoWebFragment webFragment = (KgoWebFragment) currentFragment;
                String pageUrl = webFragment.pageUrl;
                String fallbackUrl = webFragment.fallbackUrl;
                // Both URLs are overwritten when either is unset; on the first finish pageUrl is
                // set here, and fallbackUrl is set below unless the load came from ajax.
                if (pageUrl == null || fallbackUrl == null) {
                    webFragment.setPageUrl(url);
                }
                // Keeps the fallback on the last page reached by normal navigation rather than by
                // an ajax call.
                if (!bridgeNavigated) {
                    webFragment.setFallbackUrl(url);
                }
            }

            if (view instanceof KgouiWebView) {
                // The intercept script is injected on every finished page, then the current
                // location is read back asynchronously through JsValueCallback.
                view.evaluateJavascript(JavascriptBridge.getInterceptHeader(), null);
                view.evaluateJavascript("window.location.href", new JsValueCallback(this));
            }
        }

        // The null branch of onLinkClick clears redirectUrl; this runs even when the activity is
        // gone, but not for stale views.
        onLinkClick((String)null);
        bridgeNavigated = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageFinished = false;
        // Take-and-clear under the lock, so only one caller gets the handler and destroys it once.
        synchronized (LOCK) {
            WebBridgeHandler handler = pendingLoad;
            pendingLoad = null;
            if (handler != null) {
                handler.onDestroy();
            }
        }
    }

    /**
     * Legacy signature; the newer overload forwards only main-frame errors here.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //Hide the loader on failure

        HostActivity activity = PageLoader.getActivity(activityRef);
        if (activity != null) {
            activity.hideBottomLoader();
        }
        Log.e(TAG, "Error loading page | Error code: " + errorCode + " : " + description
            + " | URL: " + failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, HttpAuthHandler handler,
                                          final String host, final String realm) {
        if (isStaleView(view)) {
            return;
        }
        String TAG = TordelorWebViewClient.TAG;
        // Credentials parsed from the realm alone (empty first argument) take priority over stored
        // ones.
        AuthCredentialsParser.Credentials credentials = AuthCredentialsParser.parse("", realm);
        if (credentials != null) {
            handler.proceed(credentials.username, credentials.password);
            return;
        }
        final ModuleActivity activity = PageLoader.getActivity(activityRef);
        if (activity == null) {
            Log.e(TAG, "no activity, cancel auth challenge!");
            handler.cancel();
            return;
        }
        // Stored credentials are used only when the handler allows it; before Android O they come
        // from the WebView, later from WebViewDatabase.
        if (handler.useHttpAuthUsernamePassword()) {
            String[] stored;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                stored = view.getHttpAuthUsernamePassword(host, realm);
            } else {
                stored = WebViewDatabase.getInstance(activity).getHttpAuthUsernamePassword(host, realm);
            }
            // Only an exact username and password pair is accepted.
            if (stored != null && stored.length == 2) {
                handler.proceed(stored[0], stored[1]);
                return;
            }
        }
        // The challenge is cancelled first, then the clicked link's module opens if there is one,
        // else an error toast shows.
        handler.cancel();
        if (!TextUtils.isEmpty(redirectUrl)) {
            PageLoader.openUrl(activity, redirectUrl);
        } else {
            Log.e(TAG, "error - can't handle challenge!");
            Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {

        String url = request.getUrl().normalizeScheme().toString();

        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl renviTro = null;
        if (url != null) {
            renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                RenviTroCreator.getApplicationId);
        }

        if (renviTro != null) {
            ModuleActivity activity = PageLoader.getActivity(activityRef);
            // When the scheme is handled, an empty text/html body answers the request, so the
            // WebView fetches nothing for it.
            if (UrlNavigator.handleKgoScheme(activity, renviTro)) {
                byte[] destination = new byte[0];
                ByteArrayInputStream input = new ByteArrayInputStream(destination);
                return new WebResourceResponse("text/html", "utf-8", input);
            }
        }

        // The default returns null, so the WebView loads the resource itself.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads share the string-based rules.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A true result from the base implementation is kept before any app logic runs.
        if (super.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl renviTro = null;
        if (url != null) {
            renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                RenviTroCreator.getApplicationId);
        }
        if (renviTro == null) {
            return false;
        }
        // URLs of this type go back to the WebView before the stale and offline checks.
        if ("kgobridge".equals(renviTro.getType())) {
            return false;
        }

        // Returning true cancels navigation in a view that is no longer the current fragment's.
        if (isStaleView(webView)) {
            return true;
        }

        ModuleActivity activity = PageLoader.getActivity(activityRef);
        if (activity == null) {
            return false;
        }
        // Offline with an uncached module, the load is stopped and cancelled. Example: module "m"
        // not cached, so it is parsed again, and if that result's module is also uncached, the
        // toast shows; the method returns true either way.
        if (!TordelorApplication.instance.isOnline() && !HttpHelper.isCached(renviTro.getModule())) {
            String module = renviTro.getModule();
            webView.stopLoading();
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl renviTro2 = null;
            if (module != null) {
                renviTro2 = new RenviTroImpl(module, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                    RenviTroCreator.getApplicationId);
            }
            if (renviTro2 == null || !HttpHelper.isCached(renviTro2.getModule())) {
                TordelorBaseActivity.showToastErrorFromCallback(R.string.error_connection_not_established_detail);
            }
            return true;
        }


        BaseModuleFragment currentFragment = activity.currentFragment();
        if (currentFragment instanceof KgoWebFragment) {
            // The category, not the full URL, is recorded, and only when the fragment has a web
            // view.
            boolean setState = currentFragment.webView != null;

            if (setState) {
                ((KgoWebFragment)currentFragment).setCurrentUrl(renviTro.getCategory());
            }

            // Reset after a GET submit, or when the link's module equals the clicked redirect
            // module, e.g. both "x".
            boolean resetState = getRequested || (renviTro.getModule() != null && renviTro.getModule().equals(redirectUrl));
            if (resetState) {
                ((KgoWebFragment)currentFragment).pendingLoad2 = false;
            }
        }

        // runOnUiThread runs at once on the UI thread, else posts; returning false lets the
        // WebView load the URL.
        activity.runOnUiThread(() -> activity.showBottomLoader());
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored, so they neither hide the loader nor get logged.
        if (!request.isForMainFrame()) {
            return;
        }
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
            request.getUrl().toString());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op at runtime, so the checked throwable propagates
        // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(...)"
        // so the branch visibly ends.
        throw (T) thrown;
    }
}
