/*
 * Runs a stored Kotlin no-argument function when a dialog button is clicked, ignoring the dialog
 * and which button it was.
 */
package app.navigation2;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final kotlin.jvm.functions.Function0 action;

    public DismissDialogListener(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        this.action.invoke();
    }
}
