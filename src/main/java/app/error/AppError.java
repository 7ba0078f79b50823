/*
 * Abstract base for parcelable app errors that carry a numeric code, a title and a detail, plus
 * static helpers that report failures to the user. writeToParcel writes a category string naming
 * the subclass, and CREATOR reads that string back to rebuild the matching subclass, so the two
 * must stay in step: category, code, title, detail, in that order. showError chooses the feedback
 * by activity type and connectivity: a network alert, a launch-time network handler, a toast, or a
 * generic alert dialog. broadcastConnectivityChange and refreshActivity send a local
 * CONNECTIVITY_ACTION broadcast when offline and fall back to showError when online.
 */
package app.error;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import edu.ksom.webmobile.R;

import app.activity.TordelorBaseActivity;
import app.dialogs.Dialogs;
import app.navigation2.UrlNavigator;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public abstract class AppError implements Parcelable {
    public static final String TAG = AppError.class.getSimpleName();

    /**
     * The four subclasses point their own CREATOR fields at this one, so any of them unparcels
     * through this single switch on the leading category string.
     */
    public static final Creator<AppError> CREATOR = new Creator<AppError>() {
        @Override
        public AppError createFromParcel(Parcel in) {
            // These reads must mirror the write order in writeToParcel; changing one side without
            // the other shifts every later field.
            String category = in.readString();
            int code = in.readInt();
            String errorTitle = in.readString();
            String errorDetail = in.readString();

            // "Server" rebuilds a ServerError, "Native" a JsonParseError, "Location" a
            // LocationError and "Response" an ErrorResponse; any other category yields null.
            if (category.equals("Server")) {
                return new ServerError(code, errorTitle, errorDetail);
            } else if (category.equals("Native")) {
                return new JsonParseError(code, errorTitle, errorDetail);
            } else if (category.equals("Location")) {
                return new LocationError(code, errorTitle, errorDetail);
            } else if (category.equals("Response")) {
                return new ErrorResponse(code, errorTitle, errorDetail);
            }

            return null;
        }

        @Override
        public AppError[] newArray(int size) {
            return new AppError[size];
        }

    };
    /**
     * The code is fixed at construction, while title and detail stay public and can be reassigned
     * later.
     */
    public final int code;
    public String title;
    public String detail;

    public AppError(final int code, String title, String detail) {
        // The empty defaults are overwritten straight away, so a null argument still ends up null;
        // getDetail and toString allow for that.
        this.title = "";
        this.detail = "";

        this.code = code;
        this.title = title;
        this.detail = detail;
    }

    /**
     * Does nothing for a null or finishing activity; the work is posted to the UI thread.
     */
    public static void showError(final AppCompatActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // isFinishing is checked again here because the activity may start finishing
                    // before the posted runnable runs.
                    if (!activity.isFinishing()) {
                        // The module loader is hidden first, so it is not left showing while the
                        // error is reported.
                        if (activity instanceof ModuleActivity) {
                            ((ModuleActivity) activity).setLoaderVisible(false);
                        }
                        if (!TordelorApplication.isNetworkConnected(activity)) {
                            if (activity instanceof ModuleActivity) {
                                // With a fragment already shown, a network alert is enough; with
                                // no current fragment nothing has loaded yet, so the launch-time
                                // handler takes over.
                                if ((((ModuleActivity) activity).currentFragment()) != null) {
                                    TordelorBaseActivity.showNetworkAlert();
                                    Log.e(TAG, "network error");
                                } else {
                                    TordelorBaseActivity.networkErrorAtLaunch(((ModuleActivity) activity));
                                    Log.e(TAG, "network error, site start, show dialog");
                                }
                            } else {
                                // An offline activity that is not a ModuleActivity only gets a
                                // toast with the generic description.
                                Log.e(TAG, "generic error, activity is not main");
                                Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // With the network up, the failure is not connectivity, so a generic
                            // alert dialog shows the title and description.
                            Dialogs.showAlertMessage(activity, activity.getString(R.string.generic_error_page_title), activity.getString(R.string.generic_error_description));
                        }
                    }
                }
            });
        }
    }

    /**
     * Acts only on a TordelorBaseActivity: offline it sends a CONNECTIVITY_ACTION intent, online it
     * shows the generic error.
     */
    public static void broadcastConnectivityChange(Context context) {
        if(context != null && context instanceof TordelorBaseActivity) {
            if (!TordelorApplication.isNetworkConnected(context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            } else {
                // The cast is covered by the instanceof test above.
                AppError.showError((TordelorBaseActivity) context);
            }
        }
    }

    /**
     * Reports the connection state and, for a {@link ModuleActivity}, navigates home.
     *
     * @param context {@link android.app.Activity} that should be refreshed
     */
    public static void refreshActivity(final Context context) {
        if (context != null) {
            String TAG = TordelorApplication.TAG;
            // Same offline and online handling as broadcastConnectivityChange; a context that is
            // not a TordelorBaseActivity skips this block.
            if(context instanceof TordelorBaseActivity) {
                if (!TordelorApplication.isNetworkConnected(context)) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }else{
                    showError((TordelorBaseActivity)context);
                }
            }
            // Independent of the block above, a ModuleActivity always navigates home on the UI
            // thread, whether it was offline or not.
            if (context instanceof ModuleActivity) {
                ((ModuleActivity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        UrlNavigator.navigateHome(((ModuleActivity)context));
                    }
                });
            }
        }
    }

    public String getDetail() {
        // A null detail reads as an empty string, so callers can use the result without a null
        // check.
        return this.detail == null ? "" : this.detail;
    }

    /**
     * Example: code 254 with title "Off" and a null detail gives "Error (254): Off"; a null part
     * is dropped together with its separator.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Error (");
        buffer.append(this.code);
        buffer.append(")");
        if (this.title != null) {
            buffer.append(": ");
            buffer.append(this.title);
        }

        if (this.detail != null) {
            buffer.append(" - ");
            buffer.append(this.detail);
        }

        return buffer.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each category is what the CREATOR maps back to the same class.
        String category = null;
        if (this instanceof ServerError) {
            category = "Server";
        } else if (this instanceof JsonParseError) {
            category = "Native";
        } else if (this instanceof LocationError) {
            category = "Location";
        } else if (this instanceof ErrorResponse) {
            category = "Response";
        }

        // When the object matches none of the four subclasses, no category string is written and
        // the parcel starts with the code.
        if (category != null) {
            dest.writeString(category);
        }
        dest.writeInt(this.code);
        dest.writeString(this.title);
        dest.writeString(this.detail);
    }
}
