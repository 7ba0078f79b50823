package app.splash;

import c.s.f0;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import app.content.ContentSnackbar;

public final class OfflineSnackbarObserver implements f0 {

    public final ContentSnackbar offlineSnackbar;

    public OfflineSnackbarObserver(ContentSnackbar offlineSnackbar) {
        this.offlineSnackbar = offlineSnackbar;
    }

    @Override
    public final void c(Object isNetworkConnected) {
        // The value must be a non-null Boolean. Null throws on unboxing, and any other type throws
        // ClassCastException.
        BaseTransientBottomBar snackbar = offlineSnackbar;
        // hide the offline snackbar when connected, show it otherwise
        if (((Boolean) isNetworkConnected).booleanValue()) {
            snackbar.b(3);
        } else {
            snackbar.j();
        }
    }
}
