/*
 * Dialog button handler that dismisses a geolocation prompt and then denies the stored origin
 * through the web view's geolocation callback, without retaining the choice.
 */
package app.activity.bridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

public final class GeolocationRejectListener implements DialogInterface.OnClickListener {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    public GeolocationRejectListener(androidx.appcompat.app.AppCompatActivity activity, GeolocationPermissions.Callback callback, String str) {
        this.activity = activity;
        this.callback = callback;
        this.origin = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        GeolocationPermissions.Callback callback = this.callback;
        String str = this.origin;
        // The dialog is dismissed before the finishing check, so it closes even when no answer is
        // sent.
        dialogInterface.dismiss();
        // Nothing is answered once the activity is finishing. Unlike GeolocationCancelListener,
        // there is no null test before Intrinsics.checkNotNull.
        if (!activity.isFinishing()) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(callback);
            // The arguments are origin, allow = false and retain = false, so this denial is not
            // remembered for later requests from the same origin.
            callback.invoke(str, false, false);
        }
    }
}
