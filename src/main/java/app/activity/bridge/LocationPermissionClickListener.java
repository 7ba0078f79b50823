/*
 * Dialog button handler that closes the dialog and then asks for the fine location permission
 * through LocationUpdates.requestPermission, handing over the stored activity and callback.
 */
package app.activity.bridge;

import android.content.DialogInterface;

import app.dialogs.LocationUpdates;
import app.dialogs.LocationCallback;

public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final LocationCallback permissionCallback;

    public LocationPermissionClickListener(androidx.appcompat.app.AppCompatActivity baseActivity, LocationCallback locationCallback) {
        this.activity = baseActivity;
        this.permissionCallback = locationCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        androidx.appcompat.app.AppCompatActivity baseActivity = this.activity;
        LocationCallback locationCallback = this.permissionCallback;
        // Only the callback is checked here; the activity goes on to requestPermission without a
        // check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locationCallback, "$permissionCallback");
        dialogInterface.dismiss();
        LocationUpdates.requestPermission(baseActivity, "android.permission.ACCESS_FINE_LOCATION", locationCallback);
    }
}
