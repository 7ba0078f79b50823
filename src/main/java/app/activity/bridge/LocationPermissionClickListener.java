package app.activity.bridge;

import android.content.DialogInterface;

import app.dialogs.LocationUpdates;
import app.dialogs.LocationCallback;

/**
 * Dialog button handler: closes the dialog, then requests fine location permission for the
 * activity and hands over the given callback.
 */
public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    public final c.b.c.i_2 activity;
    public final LocationCallback permissionCallback;

    public LocationPermissionClickListener(c.b.c.i_2 baseActivity, LocationCallback locationCallback) {
        this.activity = baseActivity;
        this.permissionCallback = locationCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        c.b.c.i_2 baseActivity = this.activity;
        LocationCallback locationCallback = this.permissionCallback;
        e.o.c.k.e(locationCallback, "$permissionCallback");
        dialogInterface.dismiss();
        LocationUpdates.requestPermission(baseActivity, "android.permission.ACCESS_FINE_LOCATION", locationCallback);
    }
}
