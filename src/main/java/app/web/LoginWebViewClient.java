/*
 * Steers login-related navigation inside the WebView. shouldOverrideUrlLoading first gives the
 * parent class a chance, then requires RenviTroCreator to be initialised before parsing. URLs with
 * the login prefix go to LoginFragment. Login result URLs have their _kgologin_ parameters passed
 * to LoginCallbackHandler.handleLoginAction; on success, CredentialReloadTask runs and the URL is
 * reloaded. Other login URLs are sent back through LoginCallbackHandler.sendLoginReturn.
 * onPageFinished reads the tag set by CredentialReloadTask to decide whether the loader stays
 * visible after a reload.
 */
package app.web;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import edu.ksom.webmobile.R;

import app.network.page.LoginCallbackHandler;
import app.dialogs.KgoLoginUtils;
import app.dependencies.DependenciesHolder;
import app.dependencies.EntryPointDependencies;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.diagnostics.DeviceMetadataRepository;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;
import app.splash.LoginFragment;
import app.preferences.AppPreferences;
import app.utils.constants.Constants;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

/**
 * This handles interception of login callback URLs
 */
public class LoginWebViewClient extends TordelorWebViewClient {
    public static final String TAG4 = LoginWebViewClient.class.getSimpleName();

    public LoginWebViewClient(ModuleActivity activity) {
        super(activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // PageLoader.getActivity resolves activityRef; null means the activity is gone, and only a
        // warning is logged.
        ModuleActivity activity = PageLoader.getActivity(activityRef);

        if (activity != null) {
            Object tagResult = view.getTag(R.string.confirm_credential_msg);
            // With no tag this is a normal load, so the loader is hidden. With the tag, the page
            // came from a credential reload: the tag is cleared so that only this one load is
            // affected, and the loader stays up unless a restart is pending.
            if (tagResult == null) {
                activity.setLoaderVisible(false);
            } else {
                view.setTag(R.string.confirm_credential_msg, null);
                if (UrlNavigator.isPendingRestart) {
                    // this launched via credential reload
                    activity.setLoaderVisible(false);
                }
            }
        } else {
            Log.w(TAG4, "activity gone, login finished");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Sends the request-based callback to the String overload so that both callback forms
        // share one decision.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String surl) {
        // The parent's handling wins; only URLs it leaves alone reach the login checks.
        if (super.shouldOverrideUrlLoading(view, surl)) {
            return true;
        }

        ModuleActivity activity = PageLoader.getActivity(activityRef);
        // Parsing a RenviTroImpl needs the app and base URLs. sneakyThrow raises the checked
        // Exception without a declaration, so a load before RenviTroCreator.init() throws out of
        // this WebView callback.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        // The URL is parsed even when the activity is missing; it is null only for a null surl.
        RenviTroImpl url = surl == null ? null
                : new RenviTroImpl(surl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);

        // Without a live activity the load is still consumed (true), so the WebView does not
        // navigate.
        if (activity != null && !activity.isFinishing()) {
            // The plain prefix check runs before the parsed login checks, so matching URLs never
            // reach them.
            if (surl.startsWith(Constants.loginUrl)) {
                LoginFragment.handleLoginReturn(activity, surl);
                return true;
            }

            if (KgoLoginUtils.isLoginUrl(url)) {
                if (KgoLoginUtils.isLoginResult(url)) {
                    ModuleActivity activity2 = activityRef.get();
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                    }
                    RenviTroImpl loginUrl = new RenviTroImpl(surl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                            RenviTroCreator.getApplicationId);
                    // collect the login parameters of the URL
                    final Bundle bundle = new Bundle();
                    for (String key : loginUrl.getParameters().keySet()) {
                        // Substring match: any key containing _kgologin_, such as
                        // _kgologin_return_api, is copied as a string; other parameters are
                        // dropped.
                        if (key.contains("_kgologin_")) {
                            bundle.putString(key, loginUrl.getStringValue(key));
                        }
                    }

                    boolean result = false;

                    // Only a result carrying _kgologin_return_api is consumed; without that key,
                    // result stays false and the WebView loads the URL itself.
                    if (bundle.containsKey("_kgologin_return_api")) {
                        boolean networkSecure = UrlNavigator.isDeviceSecure(activity2);
                        // On success, the loader is shown and the WebView tagged before the same
                        // URL is reloaded through the activity. This callback already runs on the
                        // UI thread, so runOnUiThread executes the task at once, and
                        // onPageFinished then keeps the loader up for that reload.
                        if (LoginCallbackHandler.handleLoginAction(networkSecure, activity2, bundle, AppPreferences.getPreferences())) {
                            // keep the loader spinning
                            activity2.runOnUiThread(new CredentialReloadTask(this, activity2, view));
                            activity2.startPageLoad(surl, false);
                        }
                        // Consumed whether handleLoginAction succeeded or not.
                        result = true;
                    }
                    return result;
                } else {
                    Bundle bundle = KgoLoginUtils.parseLoginBundle(surl);
                    EntryPointDependencies entryDependencies = DependenciesHolder.INSTANCE.getDependencies(TordelorApplication.instance);
                    // Precondition: the application's current activity must implement
                    // LoginListener, or this cast throws ClassCastException.
                    LoginCallbackHandler.LoginListener loginListener =
                            (LoginCallbackHandler.LoginListener) TordelorApplication.instance.currentActivity;
                    SharedPreferences preferences = AppPreferences.getPreferences();
                    DeviceMetadataRepository analytics = entryDependencies.getAnalytics();
                    new LoginCallbackHandler(loginListener, bundle, preferences, analytics).sendLoginReturn();
                    return true;
                }
            }
        } else {
            Log.e(TAG4, "null activity, leaving login fragment");
            return true;
        }
        // Not a login URL, so the WebView loads it normally.
        Log.w(TAG4, "login client override, default returns false");
        return false;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
