/*
 * Opens the security settings intent supplied by AppLockUi from the held activity. It does this
 * only when AppLockUi reports security settings as available; otherwise the click starts nothing.
 */
package app.lock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public final class StartIntentClickListener implements DialogInterface.OnClickListener {
    public final AppLockUi dialogState;
    public final AppCompatActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLockUi state = dialogState;
        Activity target = activity;
        // The availability check comes first, so the intent is never started when it is reported
        // unavailable.
        if (state.isSecuritySettingsAvailable()) {
            target.startActivity(state.getSecuritySettingsIntent());
        }
    }

    public StartIntentClickListener(AppLockUi dialogState, AppCompatActivity activity) {
        this.dialogState = dialogState;
        this.activity = activity;
    }
}
