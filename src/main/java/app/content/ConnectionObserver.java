/*
 * Shows the activity's snackbar while the observed Boolean is false and dismisses it when the
 * value turns true.
 */
package app.content;

import welbemex.tordelor.content.TordelorContentActivity;

public final class ConnectionObserver implements androidx.lifecycle.Observer<Boolean> {

    public ConnectionObserver(TordelorContentActivity ref) {
        this.activity = ref;
    }

    @Override
    public final void onChanged(Boolean it) {
        TordelorContentActivity activity = this.activity;
        // Unboxing throws if null is posted, so the observed source must emit non-null values.
        boolean connected = it.booleanValue();
        if (connected) {
            activity.getSnackbar().dismiss();
        } else {
            activity.getSnackbar().show();
        }
    }

    public final TordelorContentActivity activity;
}
