/*
 * Dialog button listener that reports a LocationError built from code 254 to the JavaScript
 * callback of the geolocation request that showed the dialog. GeolocationHandler passes one to the
 * location services dialog.
 */
package app.webbridge.handlers;

import android.content.DialogInterface;

import app.error.LocationError;

import java.util.Objects;

    public final class CancelClickListener implements DialogInterface.OnClickListener {
        public final GeolocationHandler handler;
        public final JavaScriptCallbackListener callback;

        public CancelClickListener(GeolocationHandler geolocationHandler, JavaScriptCallbackListener javaScriptCallbackListener) {
            this.handler = geolocationHandler;
            this.callback = javaScriptCallbackListener;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int n) {
            WebBridgeHandler owner = this.handler;
            JavaScriptCallbackListener listener = this.callback;
            // Fails fast with a NullPointerException when no handler was given, before its
            // callbackId is read.
            Objects.requireNonNull(owner);
            LocationError locationError = LocationError.fromLocationCode(254, null);
            listener.onPayload(new JavaScriptCallbackPayload(owner.callbackId, null, locationError));
        }
    }
