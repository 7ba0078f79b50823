/*
 * OkHttp callback for a page request made during login. A response is passed to
 * FragmentCallback.handleResponse, and a failure to FragmentCallback.reportFailure. Both paths
 * then clear UrlNavigator's pending-restart and site-switching flags. Only a response also clears
 * the loginLoader tag on the toolbar.
 */
package app.navigation2;

import edu.ksom.webmobile.R;

import app.renvitro.MutableRenviTro;

import okhttp3.Response;

import java.io.IOException;

import welbemex.tordelor.activity.ModuleActivity;

public class LoginCallback implements okhttp3.Callback {

    public final ModuleActivity activity;
    public final MutableRenviTro page;

    public LoginCallback(ModuleActivity activity, MutableRenviTro page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onResponse(okhttp3.Call call, final Response response) {
        FragmentCallback.handleResponse(activity, response, page);

        // Both flags are cleared after handling, on success and on failure alike, so later
        // navigation does not see a stale restart or site switch.
        UrlNavigator.isPendingRestart = false;
        UrlNavigator.isSiteSwitching = false;

        // Reached only on a response; onFailure leaves this tag in place.
        activity.getToolbar().setTag(R.id.loginLoader, null);
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        FragmentCallback.reportFailure(e, activity);

        UrlNavigator.isPendingRestart = false;
        UrlNavigator.isSiteSwitching = false;
    }
}
