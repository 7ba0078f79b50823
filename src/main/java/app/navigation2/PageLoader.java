/*
 * Loads app pages into web fragments. openUrl and openHome build a MutableRenviTro and hand it to
 * openPage, which either lets UrlNavigator handle it or enqueues an OkHttp request answered by
 * FragmentCallback. parseResponse turns a Response into a four-entry array (url, body, MIME type,
 * encoding). showPage then swaps a fragment into content_frame, and loadData renders that array
 * through PageData. The static animateNext flag picks the load state for the next commit only, and
 * UrlNavigator.isSiteSwitching decides how openPage enqueues its request.
 */
package app.navigation2;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import edu.ksom.webmobile.R;

import app.error.AppError;
import app.error.JsonParseError;
import app.extensions.LoadState;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.network.page.PageOptions;
import app.network.page.HttpHelper;
import app.site.SiteConfig;
import app.splash.BaseModuleFragment;
import app.splash.BrowserFragment;
import app.splash.KgoWebFragment;
import app.utils.AppExtensionsKt;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class PageLoader {

    public static final String TAG = "u";

    /**
     * When true, the next showPage commits with LoadState.Loading and resets this flag, so it
     * affects a single commit.
     */
    public static boolean animateNext;

    /**
     * Maps a urlParts array onto the four arguments of WebView.loadDataWithBaseURL, wrapping image
     * bodies in HTML.
     */
    public static class PageData {
        public String url;
        public String mimeType;
        public String data;
        public String encoding;

        public PageData(String[] urlParts) {
            url = urlParts[0];
            // For example, ["u", body, "image/png", "ISO-8859-1"] becomes text/html holding an img
            // tag with the body base64-encoded, and utf-8 encoding.
            if(isImageType(urlParts[2])) {
                mimeType = "text/html";

                /** Images are shown as an HTML img tag with a data URI. */
                String savedData = urlParts[1];
                String savedEncoding = urlParts[3];
                Charset encodingCharset;
                try {
                    // Charset.forName throws on a null, illegal or unsupported name; in that case
                    // the default charset is logged and used instead.
                    encodingCharset = Charset.forName(savedEncoding);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get Charset for " + savedEncoding);
                    encodingCharset = Charset.defaultCharset();
                }

                // parseResponse decoded image bytes as ISO-8859-1, one char per byte, so encoding
                // them back with that saved charset restores the original bytes.
                String base64Data = Base64.encodeToString(savedData.getBytes(encodingCharset),
                        Base64.DEFAULT);
                data = String.format("<img src=\"data:image/jpeg;base64,%1$s\" />", base64Data);
                encoding = "utf-8";
            } else {
                // Non-image parts pass through unchanged, so urlParts[1] may be null for types
                // parseResponse did not read.
                mimeType = urlParts[2];
                data = urlParts[1];
                encoding = urlParts[3];
            }
        }
    }

    public static void showPage(final ModuleActivity activity,
                                final MutableRenviTro url,
                                final BaseModuleFragment fragment,
                                final String[] urlParts) {
        androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A "current" category replaces the shown page without a back stack entry, so Back skips
        // it; any other category adds an entry named after the module.
        if("current".equals(url.getCategory())) {
            /** Carry the current page URL over to the replacing page. */
            BaseModuleFragment curFrag = activity.currentFragment();
            // The previous page URL is carried over only when both the old and new fragments are
            // KgoWebFragments.
            if(curFrag instanceof KgoWebFragment && fragment instanceof KgoWebFragment) {
                String referer = ((KgoWebFragment) curFrag).pageUrl;
                ((KgoWebFragment) fragment).setPageUrl(referer);
            }

            transaction.replace(R.id.content_frame, fragment, url.getModule());
        } else {
            transaction.replace(R.id.content_frame, fragment, url.getModule());

            /** Add it to the back stack. */
            transaction.addToBackStack(url.getModule());
        }

        if(animateNext) {
            AppExtensionsKt.commitWithArgs(transaction, LoadState.Loading.INSTANCE);
            animateNext = false;
        } else {
            AppExtensionsKt.commitWithArgs(transaction, LoadState.Loaded.INSTANCE);
        }

        // Runs the commit now, so the fragment is attached before loadData reads its webView and
        // before page options touch its views.
        fragmentManager.executePendingTransactions();

        loadData(fragment, urlParts);

        if(fragment instanceof KgoWebFragment) {
            // After the transaction is committed and fragment data is loaded, go through and
            // apply any optional options for how this page should look/act.
            KgoWebFragment kgoWebFragment = (KgoWebFragment) fragment;
            if(kgoWebFragment.pageOptions != null) {
                kgoWebFragment.applyPageOptions(kgoWebFragment.pageOptions);
            }
        } else if(fragment instanceof BrowserFragment) {
            // For a BrowserFragment, set if refresh should be enabled based on
            // any page options provided.
            BrowserFragment browserFragment = (BrowserFragment) fragment;
            PageOptions options = browserFragment.pageOptions;
            if(options != null) {
                ModuleActivity moduleActivity =  (ModuleActivity) browserFragment.getActivity();
                if(moduleActivity == null) {
                    Log.w(BrowserFragment.TAG, "Activity is null when setting UI for page options.");
                } else {
                    // Enables or disables pull-to-refresh and also keeps that flag in the layout's
                    // tag for later reads.
                    browserFragment.swipeRefreshLayout.setEnabled(options.refreshEnabled);
                    // Store whether or not refresh is enabled on the swipeRefreshLayout tag.
                    browserFragment.swipeRefreshLayout.setTag(options.refreshEnabled);
                }
            }
        }

        // Navigation is updated last, after the new fragment is shown and loaded.
        activity.updateNavigation(fragment);
    }

    /**
     * Builds the URL from the static RenviTroCreator values and opens it, or opens the home page
     * when urlString is null. If RenviTroCreator is not initialised, the thrown Exception is
     * rethrown undeclared.
     */
    public static void openUrl(final ModuleActivity activity,
                               final String urlString) {
        try {
            // Builds the URL the same way RenviTroCreator.create() does.
            if(RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }
            RenviTroImpl url = null;
            if(urlString != null) {
                url = new RenviTroImpl(urlString,
                        RenviTroCreator.getAppUrl,
                        RenviTroCreator.getBaseUrl,
                        RenviTroCreator.getApplicationId);
            }

            if(urlString != null && url != null) {
                url.toString();

                openPage(activity, url);
            } else {
                Log.e(TAG, "URL string passed to fragment maker is null, going back home instead.");

                openHome(activity);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the referenced activity, or logs a warning and returns null once it has been
     * cleared; callers are expected to drop their fragment work on null.
     */
    public static ModuleActivity getActivity(final WeakReference<ModuleActivity> activityRef) {
        ModuleActivity activity = activityRef.get();
        if(activity != null) {
            String applicationTag = TordelorApplication.TAG;
            return activity;
        }

        Log.w(TAG, "dropping fragment transaction, callback returned to null "
                + "activity");
        return null;
    }

    /**
     * Returns null when the response has no body or reading the body fails. For example,
     * "image/png" gives [2] "image/png", [3] "ISO-8859-1" and [1] the raw bytes as ISO-8859-1
     * chars, while "application/pdf" gives [3] "utf-8" and leaves [1] null.
     */
    public static String[] parseResponse(final Response response) {
        ResponseBody body = response.body();
        if(body != null) {
            String[] urlParts = new String[4];
            MediaType mimeType = body.contentType();
            if(mimeType != null && !TextUtils.isEmpty(mimeType.toString())) {
                // The type is split only at the first ';'. "text/html; charset=utf-8" gives [2]
                // "text/html" and [3] "utf-8".
                String[] mimeTypes = mimeType.toString().split(";", 2);
                if(mimeTypes.length == 0) {
                    urlParts[2] = "text/html";
                    urlParts[3] = "utf-8";
                } else {
                    if(TextUtils.isEmpty(mimeTypes[0])) {
                        urlParts[2] = "text/html";
                    } else {
                        urlParts[2] = mimeTypes[0].trim();
                    }

                    // Any parameter on an image type is ignored, because images always take the
                    // ISO-8859-1 branch.
                    if(mimeTypes.length > 1 && !isImageType(urlParts[2])) {
                        if(TextUtils.isEmpty(mimeTypes[1])) {
                            urlParts[3] = "utf-8";
                        } else {
                            // "charset=UTF-8" or "Charset=UTF-8" both become "UTF-8"; any other
                            // parameter, such as "boundary=x", is stored as is.
                            urlParts[3] = mimeTypes[1].trim().replaceFirst("(?i)^charset=", "");
                        }
                    } else {
                        // Images always get ISO-8859-1 so each byte maps to one char and back.
                        // Other types without a parameter get utf-8.
                        if (isImageType(urlParts[2])) {
                            urlParts[3] = StandardCharsets.ISO_8859_1.name();
                        } else {
                            urlParts[3] = "utf-8";
                        }
                    }
                }
            } else {
                urlParts[2] = "text/html";
                urlParts[3] = "utf-8";
            }

            // response.request() is OkHttp's final request, so after a redirect this holds the
            // redirected URL.
            urlParts[0] = response.request().url().toString();
            try {
                if(isImageType(urlParts[2])) {
                    // The body can be read only once, so exactly one of these two reads happens.
                    urlParts[1] = new String(body.bytes(), StandardCharsets.ISO_8859_1);
                } else if(isWebViewable(urlParts[2])) {
                    // OkHttp decodes the body using the Content-Type charset, defaulting to UTF-8.
                    urlParts[1] = body.string();
                }

                return urlParts;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "i/o exception in fragment: " + e.getMessage());

                Parcelable.Creator<AppError> creator = JsonParseError.CREATOR;
                Object error = JsonParseError.CREATOR;
                Log.w(TAG, "have a Tordelor Error");
                return null;
            }
        }

        return null;
    }

    /**
     * Matches any type starting with "image", such as "image/png"; null gives false.
     */
    public static boolean isImageType(String type) {
        if(type != null) {
            return type.startsWith("image");
        }

        return false;
    }

    /** @return Should the given MIME type be sent to the WebView to render. */
    public static boolean isWebViewable(String mimeType) {
        return !(mimeType.equals("application/pdf") || mimeType.equals("image/*") || mimeType.contains("audio/"));
    }

    /**
     * fragment.webView must be non-null here. The page URL serves as both the base URL and the
     * history URL, so the WebView's history records the real page address.
     */
    public static void loadData(final BaseModuleFragment fragment,
                                final String[] urlParts) {
        PageData data = new PageData(urlParts);
        WebView webView = fragment.webView;
        String url = data.url;
        webView.loadDataWithBaseURL(
                url,
                data.data,
                data.mimeType,
                data.encoding,
                url);

        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        if(activity instanceof ModuleActivity) {
            ModuleActivity kgoActivity = (ModuleActivity) activity;
            kgoActivity.hideBottomLoader();
        }
    }

    /**
     * Opens SiteConfig.homeUrl, falling back to the URL from TordelorApplication.getTordelorUrl();
     * if neither produces a page, nothing is opened.
     */
    public static void openHome(final ModuleActivity activity) {
        MutableRenviTro renviTro = RenviTroCreator.create(SiteConfig.homeUrl);
        if(SiteConfig.homeUrl != null && renviTro != null) {
            renviTro.getModule();
            openPage(activity, renviTro);
        } else {
            Log.e(TAG, "Site home URL is null, trying manifest home URL instead.");
            MutableRenviTro manifestUrl = RenviTroCreator.create(TordelorApplication.getTordelorUrl());
            if(manifestUrl != null) {
                openPage(activity, manifestUrl);
            }
        }
    }

    public static void openPage(final ModuleActivity activity,
                                final MutableRenviTro url) {
        final BaseModuleFragment currentFragment = activity.currentFragment();
        // When UrlNavigator handles the URL itself, no request is sent and the navigation state is
        // left untouched.
        if(UrlNavigator.handleUrl(activity, url)) {
            url.getModule();

            return;
        }

        activity.updateNavigation(currentFragment);

        final FragmentCallback callback = new FragmentCallback(activity, url);
        // A null builder means nothing is requested and no loader is shown.
        Request.Builder requestBuilder = HttpHelper.createRequestBuilder(url.getModule());

        if(requestBuilder != null) {
            // The loader is shown and a Referer is considered only when a fragment is already
            // displayed.
            if(currentFragment != null) {
                String referer = currentFragment.pendingUrl;

                activity.showBottomLoader();

                // The Referer header is sent only when the current fragment's pending URL differs
                // from the page being requested.
                if(referer != null && !referer.equals(url.getModule())) {
                    requestBuilder.header("Referer", referer);
                }
            }

            Request request = requestBuilder.build();
            // During a site switch the request goes through HttpHelper.enqueueCall and the flag is
            // cleared here; otherwise it goes on the shared client directly.
            if(UrlNavigator.isSiteSwitching) {
                url.getModule();

                HttpHelper.enqueueCall(request, callback);
                UrlNavigator.isSiteSwitching = false;
            } else {
                HttpHelper.getClient().newCall(request).enqueue(callback);
            }
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op, so any throwable, checked or not, propagates
        // unchanged.
        throw (T) thrown;
    }
}
