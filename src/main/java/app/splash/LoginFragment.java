/*
 * Loads a login page into a WebView and processes the URL the site returns to after
 * authentication. onViewCreated sets up the WebView with a LoginWebViewClient and, given a url
 * argument, starts LoginLoadTask; onModuleEvent starts it again. When the task's URL resolves to a
 * type equal to SiteConfig.authority, it calls handleLoginReturn instead of fetching. Otherwise it
 * fetches and parses the page and leaves display to ReloadTask.onPostExecute. handleLoginReturn
 * parses the return parameters, clears stored biometric opt-in keys when due, lets
 * LoginCallbackHandler take over for a return API, and otherwise opens the success or failure URL
 * on the UI thread.
 */
package app.splash;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import okhttp3.Response;

import app.dialogs.KgoLoginUtils;
import app.preferences.AppPreferences;
import app.network.page.HttpHelper;
import app.network.page.LoginCallbackHandler;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;
import app.site.SiteConfig;
import app.web.KgouiChromeClient;
import app.web.LoginWebViewClient;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.views.BottomBarLoader;

public class LoginFragment extends BaseModuleFragment {

    public static final String TAG = LoginFragment.class.getSimpleName();

    public String url; //the url we will use to fetch the fragment content
    public LoginWebViewClient webViewClient;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }

    /**
     * Handles the callback URL after authentication.
     */
    public static void handleLoginReturn(@NonNull final ModuleActivity activity, String url) {

        Bundle results = KgoLoginUtils.parseLoginResult(url);

        //resets the biometric challenge opt in after a successful action that is neither a cancel nor a login
        boolean isLolo = "cancel".equals(results.get("_kgologin_action"));
        boolean isLogin = results.containsKey("_kgologin_action") &&
                "login".equals(results.getString("_kgologin_action"));
        boolean success = KgoLoginUtils.isSuccess(results);
        // A missing action counts as neither cancel nor login, so a successful return with no
        // action also clears the keys.
        if (!isLolo && !isLogin && success) {
            SharedPreferences prefs = AppPreferences.getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            // The authority in the returned results, not the configured one, chooses which keys
            // are removed.
            String preferenceKey = BiometricOptInDialog.buildPreferenceKey(
                results.getString("_kgologin_authority"));
            editor.remove(preferenceKey);
            // Both removals are staged on one editor and written by the single apply.
            editor.remove("EncryptServiceV23" + preferenceKey).apply();
        }
        // When LoginCallbackHandler reports it handled the return API action, the same url is
        // reloaded in the activity and the success or failure navigation below is skipped.
        if (results.containsKey("_kgologin_return_api")) {
            if(LoginCallbackHandler.handleLoginAction(UrlNavigator.isDeviceSecure(activity),
                    activity, results, AppPreferences.getPrefs())) {
                activity.startPageLoad(url, false);
                return;
            }
        }

        // Final because it is read inside the Runnable; a null from create is handled there rather
        // than here.
        final MutableRenviTro finalUrl;
        if (success) {
            finalUrl = RenviTroCreator.create(KgoLoginUtils.getUrlParam(results, "_kgologin_success_url"));
        } else { // auth api call failed?!?
            Log.w(TAG, "auth api call failed?!?");
            // Just use the failure url
            finalUrl = RenviTroCreator.create(KgoLoginUtils.getUrlParam(results, "_kgologin_failure_url"));
        }
        // handleLoginReturn can be reached from LoginLoadTask.doInBackground, so the toast and
        // navigation are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no usable return URL the user sees a generic error and is sent home.
                if (finalUrl == null) {
                    Log.e(TAG, "empty login return param");
                    Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_SHORT).show();
                    UrlNavigator.navigateHome(activity);
                } else {
                    Log.e(TAG, "finish callback " + finalUrl.getName());
                    PageLoader.animateNext = true;
                    PageLoader.openPage(activity, finalUrl);
                }
            }
        });

    }

    @Override
    public String getViewModelKey() {
        // Keyed by the url argument; without arguments, every such instance shares the fixed
        // fallback key.
        if (getArguments() != null) {
            return getArguments().getString("url");
        } else {
            return "OKLoginFragment";
        }
    }

    /**
     * reloads the login page
     */
    @Override
    public void onModuleEvent(@NonNull MutableRenviTro renviTro) {
        FragmentActivity activity = getActivity();
        boolean mActivity = activity instanceof ModuleActivity;
        if (mActivity) {
            ((ModuleActivity) activity).showBottomLoader();
        }
        // The task's constructor marks this fragment's pendingLoad. execute returns at once, so
        // the loader is hidden right after the task is queued, not when the page arrives.
        new LoginLoadTask(this, pendingUrl, url).execute();
        if (mActivity) {
            ((ModuleActivity) activity).hideBottomLoader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Nothing to bind when the base class created no view.
        if (v == null) {
            return null;
        }
        //initialize the web view
        webView = (WebView) v.findViewById(R.id.login_wview);
        //bottomBarLoader
        bottomBarLoader = (BottomBarLoader) v.findViewById(R.id.login_bottomBarLoader);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //setup initial webview settings
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity != null) {
            KgouiChromeClient.applyWebSettings(activity, webView);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webViewClient = new LoginWebViewClient(activity);
        webView.setWebViewClient(webViewClient);
        Bundle args = getArguments();
        // Without a url argument nothing loads, and only an error toast is shown.
        if (args != null && args.containsKey("url")) {
            url = args.getString("url");
            if (activity != null) {
                activity.showBottomLoader();
            }
            // Same start-and-hide sequence as onModuleEvent; the constructor records pendingUrl as
            // the task's previous URL.
            new LoginLoadTask(this, pendingUrl, url).execute();
            if (activity != null) {
                activity.hideBottomLoader();
            }
        } else {
            Log.e(TAG, "Login Fragment has no url parameter");
            Toast.makeText(getContext(), R.string.generic_error_description, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Replaces ReloadTask's fetching with its own, but reuses its constructor, weak fragment
     * reference, cancellation handling and page display.
     */
    public static class LoginLoadTask extends ReloadTask {

        public LoginLoadTask(LoginFragment fragment, String prevUrl, String url) {
            super(fragment, prevUrl, url);
        }

        @Override
        public String[] doInBackground(Object... params) {

            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, and
            // ReloadTask.onCancelled clears pendingLoad.
            LoginFragment fragment = (LoginFragment) fragmentRef.get();
            if (fragment == null || TextUtils.isEmpty(url)) {
                cancel(true);
                return null;
            }
            RenviTroImpl action = (RenviTroImpl) RenviTroCreator.create(url);
            // Returning null without cancelling still reaches onPostExecute, which ignores the
            // null.
            if (action == null) {
                return null;
            }

            String type = action.getType();
            // A URL whose type equals the configured authority, ignoring case, is a login return.
            // It is handled here on the background thread and nothing is fetched.
            if (type != null && type.equalsIgnoreCase(SiteConfig.authority)) {
                LoginFragment.handleLoginReturn((ModuleActivity) fragment.getActivity(), url);
                return null;
            }

            // Overwrites the task's url with the resolved name; ReloadTask.onPostExecute later
            // reads it for page options.
            url = action.getName();

            Response response = HttpHelper.fetchPage(fragment.getContext(), url);
            if (response == null) {
                cancel(true);
                return null;
            }
            // Redirects are not followed: the body is released and nothing is displayed.
            if (response.isRedirect()) {
                response.close();
                return null;
            }

            // Any other unsuccessful status is only logged; the body is still parsed and
            // displayed.
            if (!response.isSuccessful()) {
                Log.w(ReloadTask.TAG, "login response not successful " + response.code());
            }
            String[] result = PageLoader.parseResponse(response);
            response.close();

            return result;
        }

        @Override
        public void onPostExecute(String[] e) {
            if (isCancelled()) return;
            // Only non-null content goes to ReloadTask.onPostExecute, which clears pendingLoad,
            // loads the page and hides the loader; a null result skips all of that.
            if (e != null) {
                super.onPostExecute(e);
            }
        }
    }

}
