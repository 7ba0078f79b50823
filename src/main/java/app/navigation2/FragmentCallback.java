/*
 * Handles the HTTP result of a page request and decides what the screen does next. The activity is
 * held weakly and re-checked for finishing or destroyed state in each callback. onResponse
 * replaces the request when the final url differs from the requested module, merging the old
 * parameters in, then handleResponse classifies the response: redirects and 201 hide the loader,
 * special-scheme paths go to UrlNavigator.handleScheme, openable pages go to UrlOpenTask, and
 * other pages show an error or navigate back depending on UrlNavigator.isLoading. Failures show
 * the shared error screen unless they are authorization failures.
 */
package app.navigation2;

import android.text.TextUtils;
import android.util.Log;

import edu.ksom.webmobile.R;

import app.error.AppError;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.network.page.PageOptions;
import app.network.page.PageInterceptor;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class FragmentCallback implements okhttp3.Callback {
    public static final String TAG = "r";
    /**
     * A weak reference, so the pending network call does not keep the activity reachable;
     * activeActivity resolves it.
     */
    public final WeakReference<ModuleActivity> activityRef;
    /**
     * Replaced in onResponse when the response came from a different url, so handleResponse
     * receives the final target rather than the original request.
     */
    public MutableRenviTro request;

    public FragmentCallback(ModuleActivity moduleActivity, MutableRenviTro mutableRenviTro) {
        this.activityRef = new WeakReference<>(moduleActivity);
        this.request = mutableRenviTro;
    }

    /**
     * Logs every failure and shows the shared error screen, except when the activity is null or
     * finishing, or the exception is PageInterceptor.UnauthorizedException, which is only logged
     * as a warning.
     */
    public static void reportFailure(IOException iOException, ModuleActivity moduleActivity) {
        if (moduleActivity == null || moduleActivity.isFinishing()) {
            Log.e(TAG, "Fragment Manager activity is null");
            return;
        }
        // A fixed text stands in when the exception is null or its message is empty; the text is
        // used only for the log line.
        String msg = iOException != null && !TextUtils.isEmpty(iOException.getMessage()) ? iOException.getMessage() : "Callback Error, fragment manager";
        Log.e(TAG, "callback failure " + msg);
        if (iOException instanceof PageInterceptor.UnauthorizedException) {
            Log.w(TAG, "auth exception error message: " + iOException.getMessage());
            return;
        }

        AppError.showError(moduleActivity);
    }

    public static void handleResponse(ModuleActivity activity, Response response, MutableRenviTro url) {
        if (activity != null && !activity.isFinishing()) {
            boolean failed = PageInterceptor.isGatewayTimeout(response);
            String finalPath = "";
            // When PageInterceptor.isGatewayTimeout flags the response, handling stops here, with
            // an error toast only for a null response.
            if (failed) {
                if (response == null) {
                    showError(activity, "");
                }
                return;
            }
            // Reached only for unflagged responses, so response is dereferenced without a null
            // check from here on.
            int code = response.code();
            String requestUrl = response.request().url().toString();
            String redirect = response.header("Location");
            // pageData is read by index: element 1 tells whether the page has a domain, and
            // element 2 is the final path checked for a scheme and for web-viewability.
            String[] pageData = PageLoader.parseResponse(response);
            if (pageData != null) {
                finalPath = pageData[2];
            }

            int code2 = response.code();
            // Example: 302 with a non-empty Location, or 201 with none, only hides the loader; a
            // 302 without Location falls through to the path checks below.
            if (code2 == 201 || ((code2 >= 300 && code2 < 400) && redirect != null && !redirect.isEmpty())) {
                url.getModule();
                activity.setLoaderVisible(false);
            } else if (!UrlNavigator.isKgoScheme(finalPath)) {
                boolean openPage = false;
                if (pageData != null) {
                    boolean isWebViewable = PageLoader.isWebViewable(pageData[2]);
                    boolean finalPageDomain = pageData[1] != null && !pageData[1].isEmpty();
                    // The page opens unless it is web-viewable and has no domain; example:
                    // viewable with an empty element 1 gives false, while a non-viewable path
                    // gives true whatever the domain.
                    openPage = !(isWebViewable && !finalPageDomain);
                }

                if (openPage) {
                    // isLoading is cleared before posting, so a later non-openable response shows
                    // an error instead of navigating back.
                    UrlNavigator.isLoading = false;
                    Headers headers2 = response.headers();
                    if (pageData != null) {
                        // Options are built from the response headers as a multimap, and
                        // UrlOpenTask is posted to the UI thread because it creates and shows
                        // fragments.
                        PageOptions options = PageOptions.fromHeaders(headers2.toMultimap());
                        activity.runOnUiThread(new UrlOpenTask(activity, options, headers2, url, pageData));
                    }
                } else if (!UrlNavigator.isLoading) {
                    // With no load in progress, the HTTP reason phrase is appended to the generic
                    // error text.
                    showError(activity, response.message());
                } else {
                    UrlNavigator.isLoading = false;
                    // While a load was in progress, the flag is cleared and the screen goes back
                    // instead of showing an error.
                    activity.runOnUiThread(() -> UrlNavigator.navigateBack(activity));
                }
            } else {
                UrlNavigator.handleScheme(activity, url, finalPath);
            }
            // The posted tasks already hold the headers and the parsed pageData, so closing the
            // response here, before they run, leaves them their inputs.
            response.close();
        } else if (response != null) {
            response.close();
        }
    }

    /**
     * Returns the referenced activity only while it exists, is not finishing and is not destroyed;
     * otherwise logs and returns null, which handleResponse and reportFailure treat as nothing to
     * show.
     */
    public static ModuleActivity activeActivity(WeakReference<ModuleActivity> reference) {
        ModuleActivity activity = reference.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            return activity;
        }

        Log.w(TAG, "dropping fragment transaction, callback returned to null activity");
        return null;
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) {
        try {
            ModuleActivity activity = activeActivity(activityRef);
            if (response != null) {
                Request httpRequest = response.request();
                if (httpRequest != null) {
                    HttpUrl httpUrl = httpRequest.url();
                    // okhttp reports the last request after following redirects, so a url
                    // differing from the requested module means the request is rebuilt from that
                    // url.
                    if (httpUrl != null && !httpUrl.toString().equals(request.getModule())) {
                        // Parameters are captured before request is overwritten so they can be
                        // merged into the new one.
                        Map<String, List<String>> params = request.getParameters();
                        String responseUrl = response.request().url().toString();
                        // Throws if RenviTroCreator was not initialised; the checked exception
                        // escapes through rethrow.
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        RenviTroImpl result = null;
                        if (responseUrl != null) {
                            kotlin.jvm.functions.Function0<String> appUrlProvider = RenviTroCreator.getAppUrl;
                            if (appUrlProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                                throw null;
                            }
                            kotlin.jvm.functions.Function0<String> baseUrlProvider = RenviTroCreator.getBaseUrl;
                            if (baseUrlProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                                throw null;
                            }
                            kotlin.jvm.functions.Function0<String> applicationIdProvider = RenviTroCreator.getApplicationId;
                            if (applicationIdProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                                throw null;
                            }
                            result = new RenviTroImpl(responseUrl, appUrlProvider, baseUrlProvider, applicationIdProvider);
                        }
                        request = result;
                        if (result != null) {
                            // The new object's headers map is the base and the old parameters
                            // overwrite matching keys; the merged map then becomes its params.
                            Map<String, List<String>> finalParams = result.getHeaders();
                            finalParams.putAll(params);
                            request.setParams(finalParams);
                        }
                    }
                }
            }

            // Runs for every response; with a null activity it only closes the response.
            handleResponse(activity, response, request);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException iOException) {
        Log.w(TAG, "onFailure in Fragment Manager");
        String appTag = TordelorApplication.TAG;
        // reportFailure shows nothing when the activity is gone.
        reportFailure(iOException, activeActivity(this.activityRef));
    }

    /**
     * Builds the generic error text, adding the given message on a new line only when it is
     * non-empty, and posts it as an ErrorToastTask. Example: "Not Found" gives the generic text, a
     * newline, then "Not Found"; an empty message gives the generic text alone.
     */
    public static void showError(ModuleActivity activity, String errorMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getString(R.string.generic_error_description));
        if (!TextUtils.isEmpty(errorMessage)) {
            sb.append("\n");
            sb.append(errorMessage);
        }
        String finalError = sb.toString();
        activity.runOnUiThread(new ErrorToastTask(activity, finalError));
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
