/*
 * Decides whether a login may go ahead and, if so, starts LoginActivity.LoginTask with the given
 * extras. When the extras carry a URL under LoginActivity.TAG, it becomes
 * LoginActivity.pendingUrl. An empty URL, or one whose "_kgologin_authority" value has no stored
 * biometric opt-in preference, ends with onResult(null, false). Without that key,
 * LoginCallbackHandler.handleLoginAction decides, and a false result stops before the task starts.
 */
package app.activity;

import android.os.Bundle;
import android.text.TextUtils;

import app.splash.BiometricOptInDialog;
import app.navigation2.UrlNavigator;
import app.network.page.LoginCallbackHandler;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;

import welbemex.tordelor.activity.LoginActivity;

public final class LoginRunnable implements Runnable {
    public final LoginActivity activity;
    public final Bundle extras;

    public LoginRunnable(LoginActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public final void run() {
        LoginActivity activity = this.activity;
        Bundle extras = this.extras;
        if (extras != null && extras.containsKey(LoginActivity.TAG)) {
            LoginActivity.pendingUrl = extras.getString(LoginActivity.TAG);

            if (TextUtils.isEmpty(LoginActivity.pendingUrl)) {
                activity.onResult(null, false);
                return;
            }

            String url = LoginActivity.pendingUrl;
            // RenviTroCreator must be initialized first; the checked exception escapes unchecked
            // through sneakyThrow.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl pendingRenviTro = url == null ? null : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
            if (pendingRenviTro != null) {
                // returnUrl is set before the preference check, so it stays set even when the
                // login stops there.
                activity.returnUrl = pendingRenviTro.getStringValue("_kgologin_authority");
                if (!activity.preferences.contains(BiometricOptInDialog.buildPreferenceKey(activity.returnUrl))) {
                    activity.onResult(null, false);
                    return;
                }
            }
        } else {
            // Null extras also take this branch and are passed to handleLoginAction as they are.
            if (!LoginCallbackHandler.handleLoginAction(UrlNavigator.isDeviceSecure(activity), activity, extras, activity.preferences)) {
                return;
            }
        }

        (new LoginActivity.LoginTask(extras)).execute(new LoginActivity[]{activity});
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
