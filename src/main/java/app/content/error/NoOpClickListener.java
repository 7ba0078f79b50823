package app.content.error;

import android.content.DialogInterface;

/**
 * Serves as a no response button in dialog boxes.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();
    /**
     * Does nothing and holds no state, so the one shared INSTANCE can serve every dialog.
     */
    @Override public final void onClick(DialogInterface dialog, int which) {
        // Android dialog will self-dismiss
    }
}
