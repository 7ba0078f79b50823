package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions (location, camera): asks the system and routes the activity's
 * onRequestPermissionsResult back to the callback of the request it answers.
 */
public final class LocationUpdates {
    private static final int FIRST_REQUEST_CODE = 0x4C00;
    private static final Map<Integer, LocationCallback> pending = new HashMap<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private LocationUpdates() {}

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the device's location setting is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /** True while the permission is not granted, so asking for it still makes sense. */
    public static boolean shouldRequestPermission(Activity activity, String permission) {
        return !hasPermission(activity, permission);
    }

    /** Answers at once when the permission is already granted; otherwise asks the system. */
    public static void requestPermission(Activity activity, String permission, LocationCallback callback) {
        if (hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
            return;
        }
        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode++;
            if (nextRequestCode > FIRST_REQUEST_CODE + 0xFF) {
                nextRequestCode = FIRST_REQUEST_CODE;
            }
            if (callback != null) {
                pending.put(requestCode, callback);
            }
        }
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }

    /** Called with every permission result; results of other requests are ignored. */
    public static void onPermissionResult(int requestCode, int[] grantResults) {
        LocationCallback callback;
        synchronized (pending) {
            callback = pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
