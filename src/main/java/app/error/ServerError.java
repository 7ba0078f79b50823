/*
 * Error subclass parcelled under the "Server" category and rebuilt through the shared base
 * CREATOR.
 */
package app.error;

import android.os.Parcelable;

public class ServerError extends AppError {
    public static final Parcelable.Creator<AppError> CREATOR = AppError.CREATOR;

    public ServerError(final int code, String title, String detail) {
        super(code, title, detail);
    }
}
