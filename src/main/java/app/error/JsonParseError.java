/*
 * Error subclass for JSON parsing failures, parcelled under the "Native" category through the base
 * CREATOR.
 */
package app.error;

import android.os.Parcelable;

import edu.ksom.webmobile.R;

import welbemex.tordelor.application.TordelorApplication;

public class JsonParseError extends AppError {
    public static final Parcelable.Creator<AppError> CREATOR = AppError.CREATOR;

    public JsonParseError(final int code, String title, String detail) {
        super(code, title, detail);
    }

    /**
     * Builds the error from a caught exception: fixed code 6938, the localized parse-error title,
     * and the exception message as detail, which may be null.
     */
    public static JsonParseError fromException(Exception e) {
        int code = 6938;
        String title = TordelorApplication.instance.getResources().getString(R.string.error_json_parse);
        String detail = e.getMessage();
        return new JsonParseError(code, title, detail);
    }
}
