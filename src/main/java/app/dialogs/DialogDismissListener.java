/*
 * Whenever a dialog it is attached to is dismissed, resets Dialogs.showingMessageDialog and sets
 * Dialogs.dialogParams to null, whatever dismissed the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public static final DialogDismissListener instance = new DialogDismissListener();

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Dialogs.showingMessageDialog = false;
        Dialogs.dialogParams = null;
    }
}
