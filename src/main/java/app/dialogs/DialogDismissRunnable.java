/*
 * Holds a Dialog so that showing it through AppExtensionsKt.showSafely can be passed around as a
 * Runnable and happens only when run() is called.
 */
package app.dialogs;

import android.app.Dialog;

import app.utils.AppExtensionsKt;

public class DialogDismissRunnable implements Runnable {
    public final Dialog dialog;

    public DialogDismissRunnable(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        AppExtensionsKt.showSafely(this.dialog);
    }
}
