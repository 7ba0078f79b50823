/*
 * Serves the "/watch" and "/unwatch" geolocation commands from the web page. execute first checks
 * that location services are on and that fine location permission is granted. If not, it shows a
 * dialog or requests permission, and reports a LocationError when the user declines. A watch sends
 * a recent cached fix at once if it is accurate enough, then registers the shared
 * LocationUpdateListener for continuous updates. It also arms a timer that stops updates and
 * reports an error if no fix has arrived. The static fields are shared by every handler instance,
 * so each new watch redirects updates to the latest request.
 */
package app.webbridge.handlers;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.Dialogs;
import app.dialogs.LocationUpdates;
import app.dialogs.LocationCallback;
import app.error.AppError;
import app.error.JsonParseError;
import app.error.LocationError;
import app.renvitro.LinkInfo;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GeolocationHandler extends WebBridgeHandler {
    /**
     * Set after requestLocationUpdates succeeds and cleared by stopUpdates. The timeout reports
     * its error only while this is true.
     */
    public static boolean watching = false;
    /**
     * Set by any delivered fix and cleared by stopUpdates. The timeout reads it to decide whether
     * the watch produced anything.
     */
    public static boolean locationReceived = false;
    /**
     * One listener is shared across all handler instances, so stopUpdates removes the same object
     * that was registered, whichever handler calls it.
     */
    public static LocationUpdateListener locationListener = null;

    public GeolocationHandler(LinkInfo linkInfo, AppCompatActivity baseActivity, JavaScriptCallbackListener javaScriptWebBridge) {
        super(linkInfo, baseActivity, javaScriptWebBridge);

        // The listener is created only once and holds a bridge weakly. Each watch retargets it
        // to its own bridge and callbackId.
        if (locationListener == null) {
            locationListener = new LocationUpdateListener(javaScriptWebBridge);
        }
    }

    @Override
    public void execute() {
        LocationManager locationManager;
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (baseActivity == null || javaScriptCallbackListener == null) {
            Log.w("WebBridgeGeolocHandler", "chrome client activity reference is null");
            return;
        }
        // With location services off, the dialog's CancelClickListener reports the code 254 error.
        if (!LocationUpdates.isLocationEnabled(baseActivity)) {
            Dialogs.showLocationServicesDialog(baseActivity, new CancelClickListener(this, javaScriptCallbackListener));
            return;
        }
        if (!LocationUpdates.hasPermission(baseActivity, "android.permission.ACCESS_FINE_LOCATION")) {
            Log.e("LocationUtils", "need location permission");
            // Permission is requested asynchronously. On grant, execute runs again from the top
            // and re-checks services; on denial, the callback gets the code 254 error. Both
            // responses are skipped while the activity is finishing.
            LocationUpdates.requestPermission(baseActivity, "android.permission.ACCESS_FINE_LOCATION", new LocationCallback(){

                @Override
                public void onPermissionGranted() {
                    if (!baseActivity.isFinishing()) {
                        GeolocationHandler.this.execute();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    if (!baseActivity.isFinishing()) {
                        WebBridgeHandler owner = GeolocationHandler.this;
                        Objects.requireNonNull(owner);
                        LocationError locationError = LocationError.fromLocationCode(254, null);
                        javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(owner.callbackId, null, locationError));
                    }
                }
            });
            return;
        }
        if (this.command.equals("/watch")) {
            locationManager = this.getLocationManager();
            if (locationManager == null) {
                return;
            }
            // The shared listener is retargeted before anything is delivered, including the cached
            // fix sent just below.
            locationListener.callbackId = this.callbackId;
            locationListener.callbackRef = this.webBridgeRef;
            String string2 = this.request.getStringValue("enableHighAccuracy");
            boolean bl2 = string2 != null && string2.equals("true");
            // n is the accuracy threshold in meters: 100 when enableHighAccuracy is "true",
            // otherwise 1000. It also becomes the minimum distance between updates.
            int n = bl2 ? 100 : 1000;
            // pick the most accurate location reported within the last minute
            Location bestLocation = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Fixes older than 60 seconds are skipped. Among the rest, the smallest accuracy
                // radius wins, and on a tie the earlier provider is kept.
                if (location == null || System.currentTimeMillis() - location.getTime() > 60000L) continue;
                if (bestLocation != null && !(location.getAccuracy() < bestLocation.getAccuracy())) continue;
                bestLocation = location;
            }
            // For example, with high accuracy a 50 m fix is sent at once while a 300 m fix is
            // ignored, and the page waits for a live update.
            if (bestLocation != null && bestLocation.getAccuracy() < (float)n) {
                locationListener.onLocationChanged(bestLocation);
            }
            Criteria criteria = new Criteria();
            criteria.setCostAllowed(true);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            if (bl2) {
                // 1 and 2 are Criteria.ACCURACY_FINE and Criteria.ACCURACY_COARSE.
                criteria.setAccuracy(1);
            } else {
                criteria.setAccuracy(2);
            }
            float f2 = n;
            LocationManager locationManager2 = this.getLocationManager();
            if (locationManager2 != null) {
                // A minimum time of 0 takes updates as often as the provider offers them. The null
                // looper makes callbacks run on the calling thread.
                locationManager2.requestLocationUpdates(0L, f2, criteria, (LocationListener)locationListener, null);
                watching = true;
            }
            // The Handler binds to the current thread's Looper, so the timeout runs on the same
            // thread as execute.
            Handler handler = new Handler();
            long delay = 1500L;
            // The timeout is in milliseconds and defaults to 1500. For example, "5000" waits five
            // seconds, while "abc" keeps 1500.
            String timeout = this.request.getStringValue("timeout");
            if (timeout != null) {
                try {
                    delay = (long)Integer.valueOf(timeout);
                } catch (NumberFormatException e) {
                    // A timeout that isn't a whole number keeps the default.
                }
            }
            handler.postDelayed(new Runnable(){

                @Override
                public final void run() {
                    // Fires only while a watch is still active and no fix has arrived. An unwatch
                    // or an earlier stop clears watching, which turns this into a no-op.
                    if (GeolocationHandler.watching && !locationReceived) {
                        GeolocationHandler owner = GeolocationHandler.this;
                        AppError locationError = LocationError.fromLocationCode(253, null);
                        AppCompatActivity activity = owner.activityRef.get();
                        JavaScriptCallbackListener callbackListener = owner.webBridgeRef.get();
                        if (activity != null && callbackListener != null) {
                            // Updates are removed before the alert is shown and the code 253 error
                            // is sent.
                            owner.stopUpdates();
                            Dialogs.showAlertWithListener(activity, locationError.title, locationError.getDetail(), Dialogs.dismissListener);
                            callbackListener.onPayload(new JavaScriptCallbackPayload(owner.callbackId, null, locationError));
                        } else {
                            Log.w("WebBridgeGeolocHandler", "chrome client activity reference is null");
                        }
                    }
                }
            }, delay);
        } else if (this.command.equals("/unwatch")) {
            this.stopUpdates();
            // Unwatch answers with a payload built from the callback id alone.
            javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(this.callbackId));
        }
    }

    @Override
    public void onDestroy() {
        // Teardown removes the shared listener, which ends any active watch no matter which
        // handler started it.
        this.stopUpdates();
    }

    public final LocationManager getLocationManager() {
        AppCompatActivity baseActivity = this.activityRef.get();
        if (baseActivity != null) {
            // "location" is the Context.LOCATION_SERVICE name.
            return (LocationManager)baseActivity.getSystemService("location");
        }
        return null;
    }

    public final void stopUpdates() {
        LocationManager locationManager = this.getLocationManager();
        if (locationManager != null) {
            // The flags are cleared only when a LocationManager is available. With the activity
            // gone, they keep their values.
            locationManager.removeUpdates((LocationListener)locationListener);
            watching = false;
            locationReceived = false;
        }
    }

    /**
     * Receives fixes from the LocationManager and sends latitude and longitude to whichever bridge
     * and callback id the latest watch assigned. The bridge is held weakly, so a destroyed page
     * only produces a log line.
     */
    public static class LocationUpdateListener implements LocationListener {
        public WeakReference<JavaScriptCallbackListener> callbackRef;
        public int callbackId;

        public LocationUpdateListener(JavaScriptCallbackListener javaScriptCallbackListener) {
            this.callbackRef = new WeakReference<>(javaScriptCallbackListener);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The fix is marked received before the bridge check, so even a fix that is never
            // delivered keeps the timeout from reporting.
            locationReceived = true;
            JavaScriptCallbackListener javaScriptCallbackListener = this.callbackRef.get();
            if (javaScriptCallbackListener == null) {
                Log.w("WebBridgeGeolocHandler", "JavaScriptWebBridge is null");
                return;
            }
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("latitude", location.getLatitude());
                jSONObject.put("longitude", location.getLongitude());
                javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, jSONObject));
            }
            catch (JSONException jSONException) {
                // A failure to build the JSON is reported to the same callback id as an error.
                JsonParseError jsonParseError = JsonParseError.fromException(jSONException);
                javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, null, jsonParseError));
            }
        }

        /**
         * Provider status and enable/disable events are ignored. Only fixes are forwarded.
         */
        @Override
        public void onStatusChanged(String string2, int n, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String string2) {
        }

        @Override
        public void onProviderDisabled(String string2) {
        }
    }
}
