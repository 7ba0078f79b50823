package app.content;

import welbemex.tordelor.content.TordelorContentActivity;

/**
 * Reacts to connection changes: true dismisses the snackbar with 3, false shows it. A null value
 * fails unboxing.
 */
public final class ConnectionObserver implements c.s.f0 {

    public ConnectionObserver(TordelorContentActivity ref) {
        this.activity = ref;
    }

    @Override
    public final void c(Object it) {
        TordelorContentActivity activity = this.activity;
        boolean connected = ((Boolean)it).booleanValue();
        if (connected) {
            ((ContentSnackbar)activity.snackbar.getValue()).dismiss(3);
        } else {
            ((ContentSnackbar)activity.snackbar.getValue()).show();
        }
    }

    public final TordelorContentActivity activity;
}
