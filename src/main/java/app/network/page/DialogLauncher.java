/*
 * Shows a BiometricOptInDialog when run() is invoked, so a caller can post it to a thread with
 * runOnUiThread. The dialog's title, message and button label come from the ParsedUrl, and the
 * login listener is handed through to the dialog.
 */
package app.network.page;

import app.login.ParsedUrl;
import app.splash.BiometricOptInDialog;

public class DialogLauncher implements Runnable {

    public final ParsedUrl request;
    public final LoginCallbackHandler.LoginListener listener;

    public final androidx.appcompat.app.AppCompatActivity activity;

    public DialogLauncher(ParsedUrl request, LoginCallbackHandler.LoginListener listener, androidx.appcompat.app.AppCompatActivity activity) {
        this.request = request;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        BiometricOptInDialog dialogFragment = BiometricOptInDialog.newInstance(request.title, request.message,
                request.buttonLabel, listener);
        // The dialog is added under BiometricOptInDialog.TAG, so the same tag can be used to find
        // it in the activity's fragment manager.
        dialogFragment.show(activity.getSupportFragmentManager(), BiometricOptInDialog.TAG);
    }
}
