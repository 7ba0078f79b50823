/*
 * Intercepts page requests on an OkHttp chain. It adds a Referer taken from the page currently
 * shown, retries a 504 over the network or reports lost connectivity, follows redirects itself,
 * and then decides what to do with the final response. When a successful response came only from
 * the cache, that response is returned at once. A forced network copy of the request is then
 * enqueued, and its result lands in networkCallback, which pushes the parsed page either to the
 * viewModel field or to the current ModuleActivity's fragment. Flags pass from intercept to that
 * second pass as a HashMap tag on the request, read by isFlagSet; pageCallback and headersCallback
 * are invoked without null checks, so they must be set before such responses arrive.
 */
package app.network.page;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import edu.ksom.webmobile.R;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;
import java.net.UnknownServiceException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.activity.TordelorBaseActivity;
import app.network.page.PageOptions;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;
import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;
import app.dialogs.KgoLoginUtils;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.snackbar2.BusySnackbar;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

/**
 * Tordelor specific interceptor that decides if a response should be serve from the cache or from the network
 */
public class PageInterceptor implements Interceptor {

    public static final String TAG = PageInterceptor.class.getSimpleName();

    /**
     * Key in the request tag map marking the forced network refresh started for a cache hit;
     * intercept and networkCallback both test it with isFlagSet.
     */
    private static final String BACKGROUND_REQUEST = "backgroundRequest";

    /**
     * Put into the same flag map once intercept follows a redirect; it reaches a request only when
     * that map is attached as tag in the cache-hit branch.
     */
    private static final String REDIRECT_REQUEST = "redirectRequest";

    /**
     * Receives the background refresh enqueued from intercept on OkHttp's callback thread;
     * fragment updates go through updatePage, which posts to the UI thread.
     */
    public final Callback networkCallback = new Callback() {
        @Override
        public void onResponse(Call call, final Response networkResponse) {
            // isGatewayTimeout has already closed a 504, so returning here leaves nothing open;
            // UrlNavigator.isNavigationBlocked is not cleared on this path.
            if (isGatewayTimeout(networkResponse)) { return; }

            // Any non-2xx result ends here after logging; the response is closed and the
            // blocked-navigation flag stays as it is.
            if (!networkResponse.isSuccessful()) {
                Log.d(TAG, "Force network response: " + networkResponse.request().url() + " | " + networkResponse.message() + " code: " + networkResponse.code());
                networkResponse.close();
                return;
            }

            // Only requests tagged by intercept's refresh carry this flag; anything else is just
            // logged and closed.
            if (isFlagSet(networkResponse.request(), BACKGROUND_REQUEST)) {
                if (isFlagSet(networkResponse.request(), REDIRECT_REQUEST)) {
                    // Both checks require content that came from the server and not from the
                    // cache, so the page is replaced only by fresh data.
                    if (networkResponse.networkResponse() != null && networkResponse.cacheResponse() == null) {
                        // If PageOptions.parse returns null for these headers, no update happens.
                        PageOptions pageOptions = PageOptions.parse(networkResponse.headers().toMultimap());
                        if (pageOptions != null) {
                            String[] pageData = PageLoader.parseResponse(networkResponse);
                            TordelorApplication app = TordelorApplication.instance;
                            // The fresh data is dropped unless a ModuleActivity is in front.
                            if (app.currentActivity instanceof ModuleActivity) {
                                updatePage((ModuleActivity) app.currentActivity, pageData, pageOptions);
                            }
                        }
                    }
                } else {
                    // Stays null unless the response is a fresh network response with parsable
                    // page options; in that case nothing is updated.
                    RefreshHeaderOptions refreshHeaderOptions = null;

                    PageOptions pageOptions;
                    if (networkResponse.networkResponse() != null && networkResponse.cacheResponse() == null && ((pageOptions = PageOptions.parse(networkResponse.headers().toMultimap())) != null)) {
                        // Passed on unchanged; both update methods treat exactly "0", together
                        // with PageOptions.notifyOnRefresh, as the case to only announce new
                        // content.
                        String refresh = networkResponse.header("X-Tordelor-Page-AutoRefreshStale");
                        String[] pageData = PageLoader.parseResponse(networkResponse);
                        // A null parse result becomes an empty list, which both update methods
                        // treat as nothing to show; the list is backed by its own cloned array.
                        List<String> parsedPageData = pageData == null ? Collections.emptyList() : Arrays.asList(pageData.clone());
                        refreshHeaderOptions = new RefreshHeaderOptions(pageOptions, refresh, parsedPageData);
                    }

                    if (refreshHeaderOptions != null) {
                        // A set viewModel takes priority; the activity and fragment path is the
                        // fallback.
                        if (viewModel != null) {
                            updateHeaderContent(viewModel, refreshHeaderOptions);
                        } else {
                            updatePageContent(networkResponse, refreshHeaderOptions);
                        }
                    }
                }
            } else {
                Log.d(TAG, "Not a background request: " + networkResponse.request().url());
            }

            // Reached by every successful response, background or not, so any of them clears the
            // navigation block.
            if (UrlNavigator.isNavigationBlocked) {
                UrlNavigator.isNavigationBlocked = false;
            }

            // Closed after parsing, since the page data is already held as strings.
            networkResponse.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            TordelorApplication app = TordelorApplication.instance;
            // Refresh failures only matter when the device is offline; otherwise the cached page
            // stays shown and nothing is reported.
            if (!TordelorApplication.isNetworkConnected(app)) {
                if (app.currentActivity instanceof TordelorBaseActivity) {
                    // Sent only inside the app through LocalBroadcastManager, with the system
                    // connectivity action as its action string.
                    Intent iLoad = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                    LocalBroadcastManager.getInstance(app.currentActivity).sendBroadcast(iLoad);
                }
            }
        }
    };

    /**
     * Invoked from intercept with the resolved redirect target when that target needs a login;
     * must be set before such a redirect is met.
     */
    public Function1<? super MutableRenviTro, Unit> pageCallback;

    /**
     * Receives the header multimap of each fresh, successful network response handled outside the
     * background refresh.
     */
    public Function1<? super Map<String, List<String>>, Unit> headersCallback;

    /**
     * Optional; when set, background refresh results go to it instead of the current fragment.
     */
    public RefreshHeaderCallbacks viewModel;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Entries put here during redirects and in the cache-hit branch end up in the tag of the
        // refresh request, since the map itself is attached.
        Map<String, String> flagsHashMap = new HashMap<>();

        // The cast requires OkHttp's RealInterceptorChain; any other Chain implementation fails
        // with ClassCastException.
        RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
        Request request = realInterceptorChain.request();

        // Send the URL of the page currently shown as referer
        Request.Builder requestBuilder = request.newBuilder();
        String refererUrl = null;
        Activity foregroundActivity = TordelorApplication.instance.currentActivity;
        if (foregroundActivity instanceof ModuleActivity) {
            ModuleActivity activity = (ModuleActivity) foregroundActivity;
            BaseModuleFragment fragment = activity.currentFragment();
            if (fragment instanceof KgoWebFragment) {
                RenviTroImpl refererRenviTro;
                // Depending on UrlNavigator.isSameUrl, the referer is the shown fragment's
                // currentUrl or the loadUrl of the fragment getPreviousFragment returns for 1; a
                // previous fragment that is not a KgoWebFragment gives no referer.
                if (!UrlNavigator.isSameUrl(fragment)) {
                    refererRenviTro = createRenviTro(((KgoWebFragment) fragment).currentUrl);
                } else {
                    BaseModuleFragment previousFragment = UrlNavigator.getPreviousFragment(activity, 1);
                    if (previousFragment instanceof KgoWebFragment) {
                        refererRenviTro = createRenviTro(((KgoWebFragment) previousFragment).loadUrl);
                    } else {
                        refererRenviTro = null;
                    }
                }
                if (refererRenviTro != null) {
                    // The referer is the name the RenviTroImpl derives from the URL, not the raw
                    // URL.
                    refererUrl = refererRenviTro.getName();
                    if (refererUrl != null) {
                        requestBuilder.header("Referer", refererUrl);
                    }
                }
            }
        }
        Request interceptedRequest = requestBuilder.build();
        String interceptedUrl = interceptedRequest.url().toString();

        // Later retries and redirects are built from request, not interceptedRequest, so they are
        // sent without this Referer header.
        Response originalResponse = realInterceptorChain.proceed(interceptedRequest);
        // A 504 is answered with an IOException when offline, or by repeating the original request
        // with FORCE_NETWORK when online.
        if (originalResponse.code() == 504) {
            if (!TordelorApplication.isNetworkConnected(TordelorApplication.instance)) {
                Log.e(TAG, "network problem, show error loading page");

                TordelorApplication app = TordelorApplication.instance;
                if (app.currentActivity instanceof TordelorBaseActivity) {
                    Intent iLoad = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                    LocalBroadcastManager.getInstance(app.currentActivity).sendBroadcast(iLoad);
                }
                originalResponse.close();
                // The response is closed before throwing so its connection is released; the call
                // then fails after the broadcast.
                throw new IOException("Network problem, show error loading page");
            } else {
                Request forcedRequest = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_NETWORK).build();
                originalResponse.close();
                originalResponse = realInterceptorChain.proceed(forcedRequest);
            }
        }

        if (shouldRedirect(originalResponse)) {
            int requestCount = 0;
            while (shouldRedirect(originalResponse)) {
                String reslovedUrl;
                String redirectUrl = originalResponse.header("Location");
                // A 201 or 3xx without a usable Location stops the loop, and that response is
                // returned as it is.
                if (redirectUrl == null || redirectUrl.isEmpty()) {
                    break;
                }
                HttpUrl url = originalResponse.request().url().resolve(redirectUrl);
                // If HttpUrl cannot resolve the Location, the raw header value is used;
                // Request.Builder.url then throws IllegalArgumentException for an invalid URL,
                // handled below as code 600.
                reslovedUrl = (url != null) ? url.toString() : redirectUrl;

                RenviTroImpl renviTro = createRenviTro(reslovedUrl);
                TordelorApplication app = TordelorApplication.instance;
                // A login-requiring, editable target is handed to pageCallback and ends
                // interception: the redirect response itself if already authenticated, otherwise a
                // copy with code 603. Skipped while a restart is pending.
                if (renviTro.isEditable() && KgoLoginUtils.isLoginRequired(createRenviTro(reslovedUrl)) && !UrlNavigator.isPendingRestart) {
                    pageCallback.invoke(renviTro);
                    if (KgoLoginUtils.isAuthenticated(renviTro)) {
                        return originalResponse;
                    }
                    return originalResponse.newBuilder().code(603).build();
                }
                // If the navigator takes over the target, the redirect response is returned
                // without being followed.
                if (app.currentActivity instanceof ModuleActivity && UrlNavigator.handleUrl((ModuleActivity) app.currentActivity, renviTro)) {
                    return originalResponse;
                }
                try {
                    flagsHashMap.put(REDIRECT_REQUEST, "true");
                    // Closing frees the connection before the next proceed; an
                    // IllegalStateException from close is ignored so the redirect still goes
                    // ahead.
                    try {
                        originalResponse.close();
                    } catch (IllegalStateException ignored) {
                        // the response may already be closed
                    }
                    // Forced to the network so a cached copy of the target cannot stand in for
                    // following the redirect.
                    Request newRequest = request.newBuilder()
                            .url(reslovedUrl)
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build();
                    originalResponse = realInterceptorChain.proceed(newRequest);
                } catch (UnknownServiceException e) {
                    Log.e(TAG, "Error trying to redirect to " + reslovedUrl, e);
                    throw e;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Error trying to redirect to " + reslovedUrl, e);
                    return originalResponse.newBuilder().code(600).build();
                } catch (IOException e) {
                    Log.e(TAG, "Error trying to redirect to " + reslovedUrl, e);
                    return originalResponse.newBuilder().code(601).build();
                } catch (Exception e2) {
                    Log.d(TAG, e2.toString());
                    break;
                }
                Log.d(TAG, requestCount + " response code after redirect " + originalResponse.code() + " | URL: " + originalResponse.request().url());
                // requestCount is 0 on the first followed redirect and is checked before it is
                // incremented, so the twelfth followed redirect (count 11) throws.
                if (requestCount > 10) {
                    originalResponse.close();
                    throw new IOException("Hit max redirects");
                }
                requestCount++;
            }
        }

        // Cache keys and the refresh use the URL as first requested, even after redirects have
        // moved the response elsewhere.
        String url = interceptedUrl;
        // Second pass of a cache hit: this forced request reached the network, so it stores the
        // new entry and headers instead of starting another refresh.
        if (originalResponse.networkResponse() != null && isFlagSet(request, BACKGROUND_REQUEST)) {
            if (originalResponse.isSuccessful()) {
                PageOptions.saveCacheEntry(originalResponse, url);
                PageOptions.storeHeaders(originalResponse.headers().toMultimap());
            } else {
                // A 304 answer to If-None-Match becomes an IOException, so the enqueued call fails
                // and networkCallback leaves the page alone.
                if (isNotModified(originalResponse)) {
                    originalResponse.close();
                    throw new IOException("Cache is up to date");
                }
                Log.e(TAG, "Force network call is not successful for URL: " + originalResponse.request().url() + " | Code: " + originalResponse.code() + ": " + originalResponse.message());
                if (originalResponse.code() == 401) {
                    originalResponse.close();
                    // UnauthorizedException extends IOException, so callers can catch it apart
                    // from other I/O failures.
                    throw new UnauthorizedException(url + " responded with a 401 status code");
                }
            }
        } else if (originalResponse.isSuccessful()) {
            // Cache-only hit: the cached page is returned now and a network refresh is queued to
            // update it later.
            if (originalResponse.cacheResponse() != null && originalResponse.networkResponse() == null) {
                // While a restart is pending, the cached page is returned and no refresh is built.
                if (UrlNavigator.isPendingRestart) {
                    return originalResponse;
                }
                OkHttpClient networkClient = HttpHelper.getClient();
                String etag = originalResponse.header("ETag");
                flagsHashMap.put(BACKGROUND_REQUEST, "true");
                Request.Builder refreshRequest = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK);
                // The flag map is stored as the tag under Object.class, the key isFlagSet reads.
                refreshRequest.tag(Object.class, flagsHashMap);
                if (refererUrl != null) {
                    refreshRequest.addHeader("Referer", refererUrl);
                }
                // With an ETag the refresh is conditional, so an unchanged page is answered with
                // 304.
                if (!TextUtils.isEmpty(etag)) {
                    String ifNonMatch = originalResponse.header("ETag");
                    if (ifNonMatch != null) {
                        refreshRequest.addHeader("If-None-Match", ifNonMatch);
                    }
                }
                RenviTroImpl urlImpl = createRenviTro(url);
                boolean refresh = true;
                // No refresh for URLs flagged api, or for external ones without an ETag; such an
                // external page is served from the cache only.
                if (urlImpl == null || urlImpl.hasFlag("api") || (TextUtils.isEmpty(etag) && urlImpl.hasFlag("external"))) {
                    refresh = false;
                }
                if (refresh) {
                    networkClient.newCall(refreshRequest.build()).enqueue(networkCallback);
                } else {
                    networkClient.newCall(refreshRequest.build());
                }
            } else {
                Log.d(TAG, "Successful network response from URL: " + originalResponse.request().url());
                // A fresh network response is cached under the RenviTroImpl name rather than the
                // raw URL, and its headers go to headersCallback.
                RenviTroImpl renviTro = createRenviTro(url);
                if (renviTro != null) {
                    PageOptions.saveCacheEntry(originalResponse, renviTro.getName());
                    headersCallback.invoke(originalResponse.headers().toMultimap());
                }
            }
        } else {
            Log.e(TAG, "Unsuccessful response from URL: " + originalResponse.request().url() + " | Code: " + originalResponse.code() + ": " + originalResponse.message());
        }
        return originalResponse;
    }

    /**
     * Hands the refreshed page content to the view model, either as a notice that new content
     * is available or as the content itself.
     */
    private void updateHeaderContent(RefreshHeaderCallbacks viewModel, RefreshHeaderOptions refreshHeaderOptions) {
        // pageDetails holds the base URL, body, MIME type and encoding at indexes 0 to 3; a
        // missing MIME type or encoding becomes an empty string.
        String refreshStale = refreshHeaderOptions.getRefreshHeader();
        List<String> pageDetails = refreshHeaderOptions.getResponseData();
        PageOptions pageOptions = refreshHeaderOptions.getPageOptions();
        // An empty list means the parse gave nothing, so nothing is handed to the view model.
        if (pageDetails.isEmpty()) {
            return;
        }
        String baseUrl = pageDetails.get(0);
        String mimeType = pageDetails.size() > 2 ? pageDetails.get(2) : null;
        String content = "";
        if (mimeType == null) {
            mimeType = "";
        }
        boolean isImage = mimeType.startsWith("image");
        String encoding = pageDetails.size() > 3 ? pageDetails.get(3) : null;
        if (encoding == null) {
            encoding = "";
        }
        // For images, the body string is turned back into bytes with the given charset and
        // Base64-encoded into an img data URI labelled image/jpeg; an unknown charset gives an
        // empty data URI.
        if (isImage) {
            String encodedImage = null;
            Charset charset = null;
            try {
                charset = Charset.forName(encoding);
            } catch (Exception ignored) {
                // unknown charset: the image is embedded without data
            }
            if (charset != null) {
                byte[] bytes = pageDetails.get(1).getBytes(charset);
                encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
            if (encodedImage != null) {
                content = encodedImage;
            }
            content = "<img src=\"data:image/jpeg;base64," + content + "\" />";
        } else {
            String data = pageDetails.size() > 1 ? pageDetails.get(1) : null;
            if (data != null) {
                content = data;
            }
        }
        if (isImage) {
            // The img markup is text, so its encoding is reported as UTF-8 in place of the image's
            // own.
            encoding = kotlin.text.Charsets.UTF_8.name();
        }
        PageRefreshData pageData = new PageRefreshData(baseUrl, content, mimeType, encoding);
        // Only with notifyOnRefresh set and the refresh header exactly "0" does the view model get
        // a message alone; in every other case it gets the content.
        if (pageOptions.notifyOnRefresh && refreshStale != null && refreshStale.equals("0")) {
            viewModel.getShowUpdatedContentMessage().invoke(new UpdatedContentMessageRequest(pageData.getBaseUrl()));
        } else {
            viewModel.getUpdateContent().invoke(new PageRefreshOptions(pageOptions, pageData));
        }
    }

    /**
     * Updates the page shown in the current module activity if it still displays the URL of the response.
     */
    private void updatePageContent(Response response, RefreshHeaderOptions refreshHeaderOptions) {
        Activity activity = TordelorApplication.instance.currentActivity;
        String refreshStale = refreshHeaderOptions.getRefreshHeader();
        // An empty array means the parse gave nothing, so the method returns before touching the
        // activity.
        String[] pageData = refreshHeaderOptions.getResponseData().toArray(new String[0]);
        if (pageData.length == 0) {
            return;
        }
        PageOptions pageOptions = refreshHeaderOptions.getPageOptions();
        if (activity instanceof ModuleActivity) {
            Fragment fragment = ((ModuleActivity) activity).currentFragment();
            if (fragment != null) {
                String fragmentTag = fragment.getTag();
                String responseUrl = response.request().url().toString();
                RenviTroImpl renviTro = createRenviTro(responseUrl);
                String pageUrl = renviTro != null ? renviTro.getName() : null;
                // Updates only when the shown fragment's tag equals the RenviTroImpl name of the
                // response URL, so a refresh for a page the user has left is dropped.
                if (fragmentTag != null && fragmentTag.equals(pageUrl)) {
                    if (pageOptions.notifyOnRefresh && refreshStale != null && refreshStale.equals("0")) {
                        // Notify-only case: a local broadcast with action BusySnackbar.TAG
                        // carrying the options and content for its receiver.
                        Intent intent = new Intent(BusySnackbar.TAG);
                        intent.putExtra("PageOptions", pageOptions);
                        intent.putExtra("PageContent", pageData);
                        Activity currentActivity = TordelorApplication.instance.currentActivity;
                        if (currentActivity instanceof ModuleActivity) {
                            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
                        }
                    } else {
                        Activity currentActivity = TordelorApplication.instance.currentActivity;
                        if (currentActivity instanceof ModuleActivity) {
                            updatePage((ModuleActivity) currentActivity, pageData, pageOptions);
                        } else {
                            Log.e(TAG, "cannot update page with new content - is app active? " + true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a {@link RenviTroImpl} for the URL, or returns null for a null URL.
     * {@link RenviTroCreator} must have been initialised first.
     */
    private static RenviTroImpl createRenviTro(String url) {
        // This check comes before the null check, so even a null URL throws when RenviTroCreator is
        // uninitialised.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            // The checked Exception escapes through sneakyThrow even though no throws clause
            // allows it; the throw keyword here only satisfies the compiler.
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        if (url == null) {
            return null;
        }
        return new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the Throwable is thrown unchanged and the method
        // never returns normally.
        throw (T) thrown;
    }

    private static boolean isNotModified(Response response) {
        return response.code() == 304;
    }

    /**
     * Reads a boolean flag from the map attached as tag to the request.
     */
    @SuppressWarnings("unchecked")
    public final boolean isFlagSet(Request request, String flagName) {
        boolean flagIsSet = false;
        HashMap<String, String> flagsHashMap;
        // A missing tag, a tag of another type or a missing key all give false.
        if ((request.tag(Object.class) instanceof HashMap)) {
            flagsHashMap = (HashMap<String, String>) request.tag(Object.class);
            if (flagsHashMap != null) {
                Object aFlag = flagsHashMap.get(flagName);
                if (aFlag != null) {
                    // Boolean.valueOf accepts only "true", in any letter case; any other value
                    // leaves the flag unset.
                    flagIsSet = Boolean.valueOf(aFlag.toString());
                }
            }
        }
        return flagIsSet;
    }

    /**
     * Thrown from intercept when a background refresh gets a 401.
     */
    public static class UnauthorizedException extends IOException {

        public UnauthorizedException(String mesg) {
            super(mesg);
        }
    }

    public static boolean isGatewayTimeout(Response response) {
        // Null counts as a timeout so the caller stops; a 504 is closed here, so the caller must
        // not read it afterwards.
        if (response == null) { return true; }
        if (response.code() == 504) {
            response.close();
            return true;
        }
        return false;
    }

    public static void updatePage(final ModuleActivity activity, final String[] pageData, final PageOptions pageOptions) {
        // The fragment is read on the calling thread, so if the user navigates before the Runnable
        // runs, the data still goes to this earlier fragment.
        final BaseModuleFragment fragment = activity.currentFragment();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (fragment != null) {
                    PageLoader.loadData(fragment, pageData);
                    if (fragment instanceof KgoWebFragment && pageOptions != null) {
                        ((KgoWebFragment) fragment).applyPageOptions(pageOptions);
                    }
                } else {
                    Log.w(TAG, "no fragment for network response");
                    // With no fragment to load into, the user sees a short generic error toast.
                    Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final boolean shouldRedirect(Response response) {
        String location = response.header("Location");
        // A 201 counts with or without Location, a 3xx only with a non-empty Location: 301 with
        // "/x" redirects, while 302 without Location does not.
        return (response.code() == 201) ||
                ((response.code() >= 300 && response.code() < 400) && (location != null && !location.isEmpty()));
    }
}
