/*
 * Dialog button handler for a geolocation prompt that dismisses the dialog and, unless the
 * activity is finishing, denies the stored origin through the web view's geolocation callback.
 */
package app.activity.bridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

public final class GeolocationCancelListener implements DialogInterface.OnClickListener {

    public final androidx.appcompat.app.AppCompatActivity activity;
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    public GeolocationCancelListener(androidx.appcompat.app.AppCompatActivity activity, GeolocationPermissions.Callback callback, String str) {
        this.activity = activity;
        this.callback = callback;
        this.origin = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        GeolocationPermissions.Callback callback = this.callback;
        String str = this.origin;
        dialogInterface.dismiss();
        // A null callback is skipped rather than treated as an error. The two false arguments deny
        // the origin and do not retain that choice.
        if (!activity.isFinishing() && callback != null) {
            callback.invoke(str, false, false);
        }
    }
}
