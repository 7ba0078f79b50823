/*
 * Dialog button handler that closes the dialog and then asks for the camera permission through
 * LocationUpdates.requestPermission, handing over the stored activity and callback.
 */
package app.activity.bridge;

import android.content.DialogInterface;

import app.dialogs.LocationUpdates;
import app.dialogs.LocationCallback;

public final class CameraPermissionClickListener implements DialogInterface.OnClickListener {

    public final androidx.appcompat.app.AppCompatActivity activity;
    public final LocationCallback cameraCallback;

    public CameraPermissionClickListener(androidx.appcompat.app.AppCompatActivity baseActivity, LocationCallback locationCallback) {
        this.activity = baseActivity;
        this.cameraCallback = locationCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        androidx.appcompat.app.AppCompatActivity baseActivity = this.activity;
        LocationCallback locationCallback = this.cameraCallback;
        // Both captured values are checked before anything else, so a null activity or callback
        // throws a NullPointerException before the dialog is dismissed.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(baseActivity, "$activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locationCallback, "$cameraCallback");
        dialogInterface.dismiss();
        LocationUpdates.requestPermission(baseActivity, "android.permission.CAMERA", locationCallback);
    }
}
