/*
 * Error subclass with its own parcel format: it writes and reads only a code and a message, not
 * the base category or detail, so an unparcelled copy always comes back with an empty detail.
 */
package app.error;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableError extends AppError {
    public static final Parcelable.Creator<AppError> CREATOR = new Parcelable.Creator<AppError>() {
        @Override
        public AppError createFromParcel(Parcel in) {
            int code = in.readInt();
            String title = in.readString();

            return new ParcelableError(code, title, "");
        }

        @Override
        public AppError[] newArray(int size) {
            return new AppError[size];
        }

    };
    public final int code2;
    public String message;

    public ParcelableError(final int code2, String message, String detail) {
        super(code2, message, detail);
        // The message is set empty and then to the argument, so a null argument stays null; code2
        // and message hold the same values passed to the base code and title.
        this.message = "";
        this.code2 = code2;
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in this class's CREATOR: the int first, then the string.
        dest.writeInt(this.code2);
        dest.writeString(this.message);
    }
}
