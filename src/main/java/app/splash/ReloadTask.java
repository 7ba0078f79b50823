/*
 * Fetches a module page off the main thread and loads the parsed result into its fragment. The
 * constructor marks the fragment as loading and records whether navigation is blocked for a login.
 * doInBackground chooses the fetch call and Referer from that flag and from whether the previous
 * URL differs. It also turns a redirect to a handled module URL into navigation. onPostExecute
 * clears pendingLoad, shows the page or an error, stops a swipe refresh, applies page options for
 * KgoWebFragment and updates navigation; onCancelled only clears pendingLoad. The fragment is held
 * weakly, so a task that outlives it only logs on completion.
 */
package app.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.Response;

import java.lang.ref.WeakReference;

import app.error.AppError;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.network.page.PageOptions;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;
import app.network.page.HttpHelper;

import welbemex.tordelor.activity.ModuleActivity;

public class ReloadTask extends AsyncTask<Object, Void, String[]> {

    public static final String TAG = ReloadTask.class.getSimpleName();
    public final WeakReference<BaseModuleFragment> fragmentRef;
    public final String previousUrl;
    /**
     * Not final, because LoginLoadTask replaces it with the resolved action name; onPostExecute
     * reads it to build page options.
     */
    public String url;
    public boolean isLoginPending;
    public boolean forceReload; //override the loading state check.

    public ReloadTask(BaseModuleFragment fragment, String prevUrl, String url) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.previousUrl = prevUrl;
        this.url = url;
        // Set on the creating thread. It is cleared in onPostExecute or onCancelled only if the
        // fragment is still attached.
        fragment.pendingLoad = true;
        // A snapshot taken at construction. The login branch of doInBackground clears the global
        // flag after its fetch, so tasks created afterwards see false.
        isLoginPending = UrlNavigator.isNavigationBlocked;
    }

    @Override
    public String[] doInBackground(Object... params) {
        BaseModuleFragment fragment = (BaseModuleFragment) fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            cancel(true);
            return null;
        }
        FragmentActivity activity = fragment.getActivity();
        Context context = fragment.getContext();
        String result[] = null;
        Response response;
        if (isLoginPending) {
            // a login is pending
            if (previousUrl != null && !url.equals(previousUrl)) {
                RenviTroImpl previous = (RenviTroImpl) RenviTroCreator.create(previousUrl);
                String previousModule = previous != null ? previous.getModule() : null;
                if (previousModule != null) {
                    response = HttpHelper.fetchPageWithPreviousReferer(context, HttpHelper.withHeader(url, "Referer", previousModule));
                } else {
                    String refHeader = previousUrl;
                    response = HttpHelper.fetchPageWithPreviousReferer(context, HttpHelper.withHeader(url, "Referer", refHeader));
                }
            } else {
                // A missing previous URL, or one equal to url, gets a plain login-page fetch.
                response = HttpHelper.fetchLoginPage(context, url);
            }
            // Cleared after the fetch whatever its outcome.
            UrlNavigator.isNavigationBlocked = false;
        } else {
            // Outside a login, a load already running in ModuleActivity cancels this one unless
            // forceReload is set.
            if (activity instanceof ModuleActivity && ((ModuleActivity) activity).isLoadingNow() && !forceReload) {
                cancel(true);
                return null;
            }
            // For example, a null previousUrl, or one equal to url, fetches with no Referer.
            if (previousUrl == null || url.equals(previousUrl)) {
                response = HttpHelper.fetchPage(context, url);
            } else {
                RenviTroImpl previous = (RenviTroImpl) RenviTroCreator.create(previousUrl);
                String previousModule = previous != null ? previous.getModule() : null;
                if (previousModule != null) {
                    // Three cases: a resolvable module becomes the Referer; a resolvable previous
                    // URL with no module sends the full URL through fetchPageWithPreviousReferer;
                    // an unresolvable one sends the full URL through fetchPageWithReferer.
                    response = HttpHelper.fetchPageWithReferer(context, HttpHelper.withHeader(url, "Referer", previousModule));
                } else if (previous != null) {
                    response = HttpHelper.fetchPageWithPreviousReferer(context, HttpHelper.withHeader(url, "Referer", previousUrl));
                } else {
                    response = HttpHelper.fetchPageWithReferer(context, HttpHelper.withHeader(url, "Referer", previousUrl));
                }
            }
        }
        if (response == null || !response.isSuccessful()) {
            Log.w(TAG, "unsuccessful reload task " + ((response == null) ? "null response" : response.code()));
            if (response != null) {
                // Closing releases the body, while the status code and Location header stay
                // readable below.
                response.close();
            }
            // 3xx responses land in this branch because isSuccessful covers only 2xx. If the
            // Location resolves to a module URL that UrlNavigator handles, the task cancels, so no
            // error page is shown.
            if (response != null && response.isRedirect()) {
                String href = response.header("Location");
                RenviTroImpl action = (RenviTroImpl) RenviTroCreator.create(href);
                if (action != null && action.getModule() != null && activity instanceof ModuleActivity) {
                    boolean handled = UrlNavigator.handleUrl((ModuleActivity) activity, action);
                    if (handled) {
                        cancel(true);
                        return null;
                    }
                }
            }
        } else {
            result = PageLoader.parseResponse(response);
            response.close();
        }
        // A null here makes onPostExecute show AppError.
        return result;
    }


    @Override
    protected void onCancelled(String[] result) {
        super.onCancelled(result);
        BaseModuleFragment fragment = (BaseModuleFragment) fragmentRef.get();
        // pendingLoad is cleared only while the fragment is still attached to an
        // AppCompatActivity.
        if (fragment != null && fragment.getActivity() instanceof AppCompatActivity) {
            fragment.pendingLoad = false;
        }
    }

    @Override
    public void onPostExecute(String[] pageContent) {
        super.onPostExecute(pageContent);
        AppCompatActivity activity = null;
        BaseModuleFragment fragment = (BaseModuleFragment) fragmentRef.get();
        if (fragment != null && fragment.getActivity() instanceof AppCompatActivity) {
            fragment.pendingLoad = false;
            activity = (AppCompatActivity) fragment.getActivity();
        }
        // Covers a collected or detached fragment, a finishing activity and a cancelled task.
        if (activity == null || activity.isFinishing() || isCancelled()) {
            Log.w(TAG, "reload task has no context");
        } else {
            if (pageContent == null) {
                AppError.showError(activity);
            } else {
                PageLoader.loadData(fragment, pageContent);
                SwipeRefreshLayout mSwipeRefreshLayout = fragment.swipeRefreshLayout;
                // Refresh and page options are handled only when the fragment has a swipe layout.
                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (fragment instanceof KgoWebFragment) {
                        // Built from url, which LoginLoadTask may have replaced with the resolved
                        // name.
                        PageOptions options = PageOptions.fromUrl(url);
                        if (options != null) {
                            ((KgoWebFragment) fragment).applyPageOptions(options);
                        }
                    }
                }
                if (activity instanceof ModuleActivity) {
                    ((ModuleActivity) activity).updateNavigation(fragment);
                }
            }
            // Runs for null content too, so the loader is hidden after an error as well.
            if (activity instanceof ModuleActivity) {
                ((ModuleActivity) activity).hideBottomLoader();
            }
        }
    }

}
