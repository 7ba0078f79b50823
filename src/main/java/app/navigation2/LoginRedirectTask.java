/*
 * Routes a login redirect: inside a ModuleActivity it delegates to
 * UrlNavigator.handleLoginIfAuthorized, otherwise it restarts the module activity by the url's
 * name and clears isPendingRestart.
 */
package app.navigation2;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.renvitro.MutableRenviTro;

import welbemex.tordelor.activity.ModuleActivity;

public class LoginRedirectTask implements Runnable {
    public final AppCompatActivity activity;
    public final MutableRenviTro url;

    public LoginRedirectTask(AppCompatActivity activity, MutableRenviTro mutableRenviTro) {
        this.activity = activity;
        this.url = mutableRenviTro;
    }

    @Override
    public void run() {
        if (activity instanceof ModuleActivity) {
            String tag = UrlNavigator.TAG;
            UrlNavigator.handleLoginIfAuthorized((ModuleActivity) this.activity, this.url);
            return;
        }
        Log.w(UrlNavigator.TAG, "login creates new Module Activity");
        UrlNavigator.restartModuleActivity(this.activity, this.url.getName());
        // The ModuleActivity branch returns before this line, so there the flag is left as it is.
        UrlNavigator.isPendingRestart = false;
    }
}
