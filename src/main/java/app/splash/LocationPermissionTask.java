/*
 * A Runnable that leads the user toward enabling location. If location services are off, a
 * dialog's button stores a refusal and loads home without location. If services are on but
 * fine-location permission is missing and not refused before, it shows the rationale dialog
 * (RetryPermissionListener or RefuseLocationListener) or requests the permission directly. With
 * the permission held, or a stored refusal, it does nothing.
 */
package app.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.util.Log;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.dialogs.Dialogs;
import app.dialogs.LocationUpdates;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class LocationPermissionTask implements Runnable {
    public final SplashFragment fragment;
    public final ModuleActivity activity;

    public LocationPermissionTask(SplashFragment fragment, ModuleActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!LocationUpdates.isLocationEnabled(activity)) {
            Dialogs.showLocationServicesDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppExtensionsKt.dismissSafely(dialog);
                    Log.w(SplashFragment.TAG, "continue without location services/permission");
                    AppPreferences.putBoolean("locationPermissionsRefused", true);
                    // This uses the application's current activity at tap time, not the captured
                    // one. loadHome ignores a null or finishing activity.
                    SplashFragment.loadHome((ModuleActivity) TordelorApplication.instance.currentActivity);
                }
            });
        } else if (!LocationUpdates.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A stored refusal suppresses every further prompt here, so the task ends silently.
            if (!AppPreferences.getBoolean("locationPermissionsRefused", false)) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                    Dialogs.showLocationPermissionDialog(activity, new RetryPermissionListener(this), new RefuseLocationListener(this));
                else
                    LocationUpdates.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, fragment.permissionCallback);
            }
        }
    }

}
