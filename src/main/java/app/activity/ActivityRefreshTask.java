/*
 * Runs when connectivity returns: it hides the offline bar, drops pending requests, then picks one
 * way to recover the given ModuleActivity's screen. If the application's shared dialog is showing,
 * it is dismissed and the UI reset. With no current fragment, the UI is reset. An added fragment
 * is asked to reload in a way that depends on its type.
 */
package app.activity;

import android.app.Dialog;

import app.utils.AppExtensionsKt;
import network.NetworkStatus;
import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;
import app.splash.LoginFragment;
import app.web.TordelorWebViewClient;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public final class ActivityRefreshTask implements Runnable {

    public final ModuleActivity activity;

    public ActivityRefreshTask(final ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final ModuleActivity activity = this.activity;

        // hideNetworkAlert only posts work to the UI thread, and hides the bottom loader only if
        // it is visible.
        TordelorBaseActivity.hideNetworkAlert();
        activity.cancelPendingRequests();
        final BaseModuleFragment fragment = activity.currentFragment();
        final Dialog dialog = TordelorApplication.instance.appRouter;

        // A showing dialog takes precedence, so in that case the fragment is not reloaded at all.
        if (dialog != null && dialog.isShowing()) {
            AppExtensionsKt.dismissIfShowing(dialog);
            activity.resetUi();
        } else if (fragment == null) {
            activity.resetUi();
        } else if (fragment.isAdded()) {
            if (fragment instanceof KgoWebFragment) {
                final KgoWebFragment kgoWebFragment = (KgoWebFragment) fragment;
                final TordelorWebViewClient interceptClient = kgoWebFragment.interceptClient;
                // A web fragment reloads only while its client reports the page unfinished; a
                // finished page is left as is.
                if (interceptClient != null && !interceptClient.pageFinished) {
                    kgoWebFragment.loadPage(null, true);
                }
            } else {
                final NetworkStatus status = TordelorApplication.instance.connectionMonitor.getStatus();
                // A LoginFragment reloads only when the reason is UNBLOCKED and its page is
                // unfinished; under any other status it falls to the else branch and gets
                // onModuleEvent(null) unconditionally.
                if (fragment instanceof LoginFragment
                        && status instanceof NetworkStatus.Connected
                        && ((NetworkStatus.Connected) status).getReason() == NetworkStatus.Connected.Reason.UNBLOCKED) {
                    final LoginFragment loginFragment = (LoginFragment) fragment;
                    final TordelorWebViewClient webViewClient = loginFragment.webViewClient;
                    if (webViewClient != null && !webViewClient.pageFinished) {
                        loginFragment.onModuleEvent(null);
                    }

                } else {
                    fragment.onModuleEvent(null);
                }
            }
        }
    }
}
