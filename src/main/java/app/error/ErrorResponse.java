/*
 * Error subclass parcelled under the "Response" category; it reuses the base CREATOR to rebuild
 * itself.
 */
package app.error;

import android.os.Parcelable;

public class ErrorResponse extends AppError {
    public static final Parcelable.Creator<AppError> CREATOR = AppError.CREATOR;

    public ErrorResponse(final int code, String title, String detail) {
        super(code, title, detail);
    }
}
