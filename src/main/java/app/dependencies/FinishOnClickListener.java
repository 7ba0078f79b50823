/*
 * Dialog button listener that dismisses the dialog and then finishes the activity it was built
 * with, so one press closes both the dialog and the screen.
 */
package app.dependencies;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public FinishOnClickListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        dialog.dismiss();
        activity.finish();
    }
}
