package app.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import app.core.site.LocationProvider;
import app.site.ReportingClient;

/**
 * Follows the device location while the site requires it (hello's continuous location flag and the
 * user's consent), so that requests can send the latest fix as _renvitro_lat and _renvitro_lon.
 */
public final class LocationTracker implements LocationListener {

    private final Context context;
    private volatile boolean running;
    private volatile Location lastLocation;

    public LocationTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The tracker that ReportingClient holds. */
    public static LocationTracker getInstance() {
        return ReportingClient.getTracker();
    }

    /** Starts following the best enabled provider (a minute or 500 m apart); without permission it stays off. */
    public synchronized void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null : manager.getBestProvider(new Criteria(), true);
        if (running || provider == null) {
            return;
        }
        try {
            manager.requestLocationUpdates(provider, 60000L, 500f, this, Looper.getMainLooper());
            lastLocation = manager.getLastKnownLocation(provider);
            running = true;
        } catch (SecurityException e) {
            Log.w(ReportingClient.tag, "no location permission", e);
        }
    }

    public synchronized void stop() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    /** The user allowed tracking: it starts. */
    public void enable() {
        start();
    }

    /** The user declined tracking: it stops. */
    public void disable() {
        stop();
    }

    public boolean isEnabled() {
        return running;
    }

    /** The latest fix as request parameters ("@" for both while there is none). */
    public HashMap<String, List<String>> getParams() {
        return new HashMap<>(LocationProvider.buildLocationParams(lastLocation));
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
