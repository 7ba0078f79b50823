package app.site;

import android.content.Context;

import com.google.android.gms.location.LocationListener;

import app.core.site.LocationProvider;
import app.location.LocationTracker;
import welbemex.tordelor.application.TordelorApplication;

/**
 * The location side of the app's requests: the continuous tracker whose latest fix requests report,
 * and single fixes for callers that wait for one.
 */
public final class ReportingClient {
    public static final String tag = ReportingClient.class.getSimpleName();

    /** The continuous tracker; null until first asked for, and again after it is dropped. */
    public static LocationTracker tracker;

    private static final ReportingClient instance = new ReportingClient();

    public static ReportingClient getInstance() {
        return instance;
    }

    public static synchronized LocationTracker getTracker() {
        if (tracker == null) {
            tracker = new LocationTracker(TordelorApplication.instance);
        }
        return tracker;
    }

    /** Hands the listener the next fix of the best enabled provider; callers hold the permission. */
    public void requestLocationUpdate(Context context, LocationListener listener) {
        LocationProvider.getInstance().requestLocationUpdates(context, listener);
    }

    /**
     * Called when the app leaves the screen. Reports hold no queue: each request reads the tracker's
     * latest fix when it is built, so there is nothing left to send.
     */
    public void flush() {
    }
}
