package app.navigation2;

import android.content.DialogInterface;

/**
 * Runs the stored action whichever dialog button index is passed.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final e.o.b.a action;

    public ConfirmDialogListener(e.o.b.a action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        this.action.c();
    }
}
