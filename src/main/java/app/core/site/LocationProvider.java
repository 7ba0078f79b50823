package app.core.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialogs.Dialogs;
import welbemex.tordelor.application.TordelorApplication;

/**
 * The device location the splash sends with hello and locatesite (written from SplashFragment's
 * and LocationResultHandler's calls).
 */
public final class LocationProvider {

    private static LocationProvider instance;

    /** The last fix handed to a listener, or null before the first. */
    public volatile Location lastLocation;

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    /** _renvitro_lat and _renvitro_lon of the fix, or "@" for both without one. */
    public static Map<String, List<String>> buildLocationParams(Location location) {
        Map<String, List<String>> params = new HashMap<>();
        params.put("_renvitro_lat", Collections.singletonList(location != null ? String.valueOf(location.getLatitude()) : "@"));
        params.put("_renvitro_lon", Collections.singletonList(location != null ? String.valueOf(location.getLongitude()) : "@"));
        return params;
    }

    /** Hands the listener the next fix of the best enabled provider; callers hold the permission. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(Context context, LocationListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager == null ? null : locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            locationManager.requestSingleUpdate(provider, location -> {
                lastLocation = location;
                listener.onLocationChanged(location);
            }, Looper.getMainLooper());
        }
    }

    public boolean isLocationAvailable() {
        return lastLocation != null;
    }

    /** Asks the user, over the current activity, to turn location services on. */
    public void promptForLocation() {
        if (TordelorApplication.instance.currentActivity != null) {
            Dialogs.showLocationServicesDialog(TordelorApplication.instance.currentActivity, Dialogs.dismissListener);
        }
    }
}
