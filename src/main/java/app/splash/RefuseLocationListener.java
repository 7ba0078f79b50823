/*
 * The refuse button of the location-permission rationale dialog. It stores the refusal so later
 * checks skip asking, closes the dialog, and loads home with no location through the task's
 * activity.
 */
package app.splash;

import android.content.DialogInterface;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;

public class RefuseLocationListener implements DialogInterface.OnClickListener {
    public final LocationPermissionTask task;

    public RefuseLocationListener(LocationPermissionTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.putBoolean("locationPermissionsRefused", true);
        AppExtensionsKt.dismissSafely(dialog);
        SplashFragment.loadHome(task.activity);

    }
}
