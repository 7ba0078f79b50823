/*
 * Error subclass for location failures, parcelled under the "Location" category through the base
 * CREATOR; fromLocationCode maps known codes to localized text.
 */
package app.error;

import android.os.Parcelable;

import edu.ksom.webmobile.R;

import welbemex.tordelor.application.TordelorApplication;

public class LocationError extends AppError {
    public static final Parcelable.Creator<AppError> CREATOR = AppError.CREATOR;

    public LocationError(final int code, String title, String detail) {
        super(code, title, detail);
    }

    public static LocationError fromLocationCode(int code, String message) {
        String title = "";
        String detail = "";
        // Code 253 gets both a timeout title and a detail, 254 only a disabled title with an empty
        // detail, and any other code keeps both empty; the code itself is always kept.
        if (code == 253) {
            title = TordelorApplication.instance.getResources().getString(R.string.error_location_timeout);
            detail = TordelorApplication.instance.getResources().getString(R.string.error_location_timeout_detail);
        } else if (code == 254) {
            title = TordelorApplication.instance.getResources().getString(R.string.error_location_disabled);
        }

        return new LocationError(code, title, detail);
    }
}
