package app.dependencies;

import android.app.Activity;
import android.content.DialogInterface;

import c.b.c.i_2;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final i_2 activity;

    public FinishOnClickListener(i_2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        // The dialog is closed first, then the activity finishes; which button was pressed is
        // ignored.
        dialog.dismiss();
        activity.finish();
    }
}
