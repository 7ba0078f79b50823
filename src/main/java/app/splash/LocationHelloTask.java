/*
 * A Runnable that chooses between showing the home screen and asking for fine-location permission.
 * It decides from the AppRequiresGeolocation preference, whether the permission is already held,
 * and whether a refusal was stored earlier. When the platform says a rationale is due, a dialog
 * either re-requests through the fragment's permissionCallback or stores the refusal and loads
 * home without a location. When the permission is held or was refused before, home is shown unless
 * a message dialog is already up.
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

public class LocationHelloTask implements Runnable {
    public final SplashFragment fragment;
    public final ModuleActivity activity;

    public LocationHelloTask(SplashFragment fragment, ModuleActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Geolocation not required means home is shown at once. If there is no preferences object,
        // this branch is skipped and the permission checks below still run.
        if (AppPreferences.getPreferences() != null && !AppPreferences.getPreferences().getBoolean("AppRequiresGeolocation", false)) {
            fragment.showHomeScreen(activity);
        } else if (!LocationUpdates.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && !AppPreferences.getBoolean("locationPermissionsRefused", false)) {
            Log.e(SplashFragment.TAG, "OKHello callback, location permission request");
            // The rationale dialog appears only when shouldShowRequestPermissionRationale is true;
            // otherwise the system request is made directly with the same callback.
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                Dialogs.showLocationPermissionDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppExtensionsKt.dismissSafely(dialog);
                        // The dialog is dismissed before the request, so it is gone when the
                        // system prompt appears.
                        LocationUpdates.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, fragment.permissionCallback);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the refusal makes the permission branch above false on later
                        // runs, so the user is not asked again.
                        AppPreferences.putBoolean("locationPermissionsRefused", true);
                        AppExtensionsKt.dismissSafely(dialog);
                        SplashFragment.loadHome(activity);
                    }
                });
            else
                LocationUpdates.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, fragment.permissionCallback);
        } else if (!Dialogs.showingMessageDialog)
            fragment.showHomeScreen(activity);
    }

}
