/*
 * Tracks a form POST across WebView callbacks using request state held by the parent class:
 * requestMethod, pendingUrl, pendingBody and getRequested. When a POST request arrives while a
 * POST submission is recorded, shouldInterceptRequest applies the recorded JSON body's navigation
 * parent to the current fragment and clears the pending pair. When that POST page finishes,
 * onPageFinished resets the state to GET and updates the KgoWebFragment's URLs and loader unless
 * the navigation was a redirect. shouldOverrideUrlLoading decides whether the WebView loads a URL
 * itself or the app routes it through UrlNavigator, PageLoader or runnables on the UI thread.
 */
package app.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;

import java.util.Iterator;
import java.util.List;

import welbemex.tordelor.activity.ModuleActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This handles intercepting the submissions from a POST
 */
public class PostWebViewClient extends TordelorWebViewClient {

    public static final String TAG5 = PostWebViewClient.class.getSimpleName();

    /**
     * Set when a navigation is reported as a redirect; cleared when a POST page finishes, after it
     * decides whether the fragment is updated.
     */
    public boolean redirecting = false;

    public PostWebViewClient(ModuleActivity activity) {
        super(activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only completion of a POST is handled here; any other method goes to the parent's
        // handling.
        if (requestMethod != null && requestMethod.equalsIgnoreCase("POST")) {
            // reset here, it has been completed
            requestMethod = "GET";
            // Clearing the pending pair stops a later POST request from being matched against this
            // finished submission.
            pendingUrl = null;
            pendingBody = null;

            bridgeNavigated = false;

            ModuleActivity activity = PageLoader.getActivity(activityRef);
            if (activity != null) {
                BaseModuleFragment fragment = activity.currentFragment();
                if (fragment instanceof KgoWebFragment && ((KgoWebFragment) fragment).webView != null) {
                    ((KgoWebFragment) fragment).pendingLoad2 = false;

                    // A POST reached through a redirect leaves the fragment's URLs untouched and
                    // does not hide the loader here.
                    if (redirecting) {
                        redirecting = false;

                    } else {
                        // Only http and https URLs are recorded; pageUrl is set once, while the
                        // fallback and load URLs follow every completed POST.
                        if (URLUtil.isNetworkUrl(url)) {
                            if (((KgoWebFragment) fragment).pageUrl == null) {
                                ((KgoWebFragment) fragment).setPageUrl(url);
                            }

                            ((KgoWebFragment) fragment).setFallbackUrl(url);
                            ((KgoWebFragment) fragment).setLoadUrl(url);
                        }
                        activity.setLoaderVisible(false);
                    }
                }
            }
            // Cleared again for the paths where no KgoWebFragment was current, so the flag cannot
            // carry over to the next POST.
            redirecting = false;

        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String surl = request.getUrl().toString();
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl url = surl == null ? null
                : new RenviTroImpl(surl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
        // A URL that yields no module is left to the WebView (null response) without touching the
        // pending state.
        if (url == null || url.getModule() == null) {
            return null;
        }

        if (request.getMethod().equalsIgnoreCase("POST")) {
            // The recorded submission must be a POST with body and URL stored; the recorded URL is
            // not compared with this request's URL, so the first module POST consumes the pair.
            if (requestMethod != null && requestMethod.equalsIgnoreCase("POST")
                    && pendingBody != null && pendingUrl != null) {

                try {
                    ModuleActivity activity = PageLoader.getActivity(activityRef);
                    if (activity != null) {
                        activity.showBottomLoader();
                    }

                    // pendingBody must parse as a JSON object; a parse failure skips the reset
                    // below, so pendingUrl and pendingBody stay set for the next POST request.
                    JSONObject object = new JSONObject(pendingBody);
                    applyNavigationParams(object);

                    // reset these
                    pendingUrl = null;
                    pendingBody = null;

                } catch (Exception e) {
                    // do nothing
                    e.toString();
                }
            }
        }
        // The response always comes from the parent, whether or not the pending body was applied.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only the request overload can see the redirect flag; a call that reaches the String
        // overload directly never sets it.
        if (request.isRedirect()) {
            redirecting = true;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String surl) {
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl url = surl == null ? null
                : new RenviTroImpl(surl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
        // Unlike in shouldInterceptRequest, a URL without a module is consumed (true), so the
        // WebView does not load it.
        if (url == null || url.getModule() == null) {
            return true;
        }
        if (super.shouldOverrideUrlLoading(view, surl)) {
            return true;
        }

        ModuleActivity activity = PageLoader.getActivity(activityRef);

        BaseModuleFragment fragment = null;
        if (activity != null) {
            fragment = activity.currentFragment();
        }

        // With no activity or no KgoWebFragment, the WebView loads the URL itself; past this
        // point, activity is therefore non-null.
        if (!(fragment instanceof KgoWebFragment)) {
            url.getModule();
            return false;
        }

        // UrlNavigator gets the first chance, then the custom scheme handler; either one consuming
        // the URL ends the decision.
        if (UrlNavigator.handleUrl(activity, url)) {
            url.getModule();
            return true;
        }

        if (UrlNavigator.handleKgoScheme(activity, url)) {
            url.getModule();
            return true;
        }

        // A pending GET request or a module equal to redirectUrl counts as the same page;
        // getRequested is cleared at once, so it applies to one navigation only.
        boolean samePage = getRequested || url.getModule().equals(redirectUrl);
        getRequested = false;
        if (!samePage) {
            ((KgoWebFragment) fragment).pendingUrl = ((KgoWebFragment) fragment).fallbackUrl;
        }

        boolean needsAnimation = false;
        // RenviTroImpl gives its inner link's tags, or none without one.
        List<String> tags = url.getTags();
        if (tags.contains("search")) {
            needsAnimation = true;
        }
        // Set for every navigation that reaches this point, not only search-tagged ones.
        PageLoader.animateNext = true;

        url.getModule();
        // A category of "current" opens through PageLoader on the UI thread, and the WebView's own
        // load is cancelled.
        if ("current".equals(url.getCategory())) {
            RenviTroImpl lambdaUrl = url;
            activity.runOnUiThread(() -> PageLoader.openPage(activity, lambdaUrl));

            return true;
        }

        // Search-tagged links hide the soft keyboard from the WebView before navigation continues.
        if (needsAnimation) {
            InputMethodManager inputManager = (InputMethodManager) activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                activity.runOnUiThread(new HideKeyboardRunnable(inputManager, view));
            }
        }

        // A different page loads in the WebView. The same page is reopened through OpenUrlRunnable
        // unless a restart is pending, in which case the WebView loads it.
        if (!samePage) {
            return false;
        } else {
            if (!UrlNavigator.isPendingRestart) {
                activity.runOnUiThread(new OpenUrlRunnable(activity, url));
                return true;
            }
            return false;
        }
    }

    /**
     * Only the _renvitro_navigationparent key is acted on, and its value becomes the fragment's
     * current URL. A JSONException stops the scan, and a failure inside setCurrentUrl is ignored.
     */
    public final void applyNavigationParams(JSONObject object) {
        try {
            Iterator<?> keys = object.keys();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                String entry = object.getString(key);
                // JSONObject keys are unique, so at most one key matches and setCurrentUrl runs at
                // most once per body.
                if (key.equals("_renvitro_navigationparent")) {
                    ModuleActivity activity = PageLoader.getActivity(activityRef);
                    if (activity != null) {
                        BaseModuleFragment fragment = activity.currentFragment();
                        if (fragment instanceof KgoWebFragment && ((KgoWebFragment) fragment).webView != null) {
                            try {
                                ((KgoWebFragment) fragment).setCurrentUrl(entry);
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the checked exception unchanged; callers write throw only to
        // satisfy the compiler.
        throw (T) thrown;
    }
}
