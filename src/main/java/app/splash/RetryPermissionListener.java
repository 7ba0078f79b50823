/*
 * The retry button of the location-permission rationale dialog. It dismisses the dialog and asks
 * for fine-location permission again, with the result going to the fragment's permissionCallback.
 */
package app.splash;

import android.Manifest;
import android.content.DialogInterface;

import app.utils.AppExtensionsKt;
import app.dialogs.LocationUpdates;

public class RetryPermissionListener implements DialogInterface.OnClickListener {
    public final LocationPermissionTask task;

    public RetryPermissionListener(LocationPermissionTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppExtensionsKt.dismissSafely(dialog);
        LocationUpdates.requestPermission(task.activity, Manifest.permission.ACCESS_FINE_LOCATION, task.fragment.permissionCallback);
    }
}
