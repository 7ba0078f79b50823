/*
 * Reflects network connectivity in an offline snackbar. It shows the snackbar when the observed
 * value is false and dismisses it when true.
 */
package app.splash;

import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import app.content.ContentSnackbar;

public final class OfflineSnackbarObserver implements Observer {

    public final ContentSnackbar offlineSnackbar;

    public OfflineSnackbarObserver(ContentSnackbar offlineSnackbar) {
        this.offlineSnackbar = offlineSnackbar;
    }

    @Override
    public final void onChanged(Object isNetworkConnected) {
        // ContentSnackbar is handled as a BaseTransientBottomBar, which supplies show and dismiss.
        BaseTransientBottomBar snackbar = offlineSnackbar;
        // hide the offline snackbar when connected, show it otherwise
        if (((Boolean) isNetworkConnected).booleanValue()) {
            snackbar.dismiss();
        } else {
            snackbar.show();
        }
    }
}
