package app.lock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class StartIntentClickListener implements DialogInterface.OnClickListener {
    public final AppLockUi dialogState;
    public final c.b.c.i_2 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLockUi state = dialogState;
        Activity target = activity;
        // The security settings screen opens only when it is available; otherwise the click starts
        // nothing.
        if (state.isSecuritySettingsAvailable()) {
            target.startActivity((Intent) state.securitySettingsIntent.getValue());
        }
    }

    public StartIntentClickListener(AppLockUi dialogState, c.b.c.i_2 activity) {
        this.dialogState = dialogState;
        this.activity = activity;
    }
}
