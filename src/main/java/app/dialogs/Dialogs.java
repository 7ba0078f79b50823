/*
 * Static helpers that build and show AlertDialogs for camera, location permission, location
 * services and generic alerts, plus a toast helper. createDialog and showAlertDialog add each
 * dialog they build to ModuleActivity.pendingRequests when the activity is a ModuleActivity, and
 * each show helper shows through AppExtensionsKt.showSafely. The shared settings listeners dismiss
 * the dialog, start a system settings screen from TordelorApplication.instance.currentActivity and
 * then finish that activity. showingMessageDialog and dialogParams are volatile because
 * ServerMessageDialog and DialogDismissListener write them.
 */
package app.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import edu.ksom.webmobile.R;

import java.util.Map;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.network.page.HelloTask;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class Dialogs {
    public static final String logTag = "g";
    /**
     * Set to true by ServerMessageDialog just before it shows and reset by DialogDismissListener
     * on dismiss; volatile so a write on one thread is seen on others.
     */
    public static volatile boolean showingMessageDialog;
    /**
     * Set to null by DialogDismissListener when a dialog using that listener is dismissed.
     */
    public static volatile Map<String, String> dialogParams;

    /**
     * Dismisses the dialog, opens the system details page for this app and then finishes the
     * current activity.
     */
    public static final DialogInterface.OnClickListener openAppSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            AppExtensionsKt.dismissSafely(dialog);
            final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The "package" URI built from the application's package name makes the settings
            // screen open for this app, not a general list.
            intent.setData(Uri.fromParts("package", TordelorApplication.instance.getPackageName(), null));
            TordelorApplication.instance.currentActivity.startActivity(intent);
            // Finishing right after the start means backing out of settings does not return to
            // this activity instance.
            TordelorApplication.instance.currentActivity.finish();

        }
    };

    /**
     * Same steps as openAppSettingsListener, but it opens the location source settings, which
     * needs no package data.
     */
    public static final DialogInterface.OnClickListener openLocationSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            AppExtensionsKt.dismissSafely(dialog);
            final Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            TordelorApplication.instance.currentActivity.startActivity(intent);
            TordelorApplication.instance.currentActivity.finish();

        }
    };

    /**
     * Plain close action: it dismisses the dialog and does nothing else.
     */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppExtensionsKt.dismissSafely(dialog);
        }
    };

    /**
     * Continue (button -2, negative) only closes the dialog; Settings (button -1, positive) opens
     * the app's settings page and finishes the current activity.
     */
    public static void showCameraDisabled(AppCompatActivity baseActivity) {
        AlertDialog alertDialog = createDialog(baseActivity, baseActivity.getString(R.string.camera_title), baseActivity.getString(R.string.camera_disabled_body));
        alertDialog.setButton(-2, baseActivity.getString(R.string.btn_continue), dismissListener);
        alertDialog.setButton(-1, baseActivity.getString(R.string.common_settings), openAppSettingsListener);

        AppExtensionsKt.showSafely(alertDialog);
    }

    /**
     * Returns the builder without creating or showing a dialog. An empty message shows the title
     * as the message with no title; an empty title with a message gives a message-only dialog.
     * Example: ("Error", "") gives message "Error" and no title.
     */
    public static AlertDialog.Builder createBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Without a message the title text is shown as the message
        if (TextUtils.isEmpty(message)) {
            builder.setMessage(title);
            return builder;
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            builder.setMessage(message);
            return builder;
        }
        builder.setMessage(message);
        return builder;
    }

    /**
     * Unlike createBuilder, it always sets both title and message as given, even when they are
     * empty. The dialog is returned unshown so callers can add buttons before showing it.
     */
    public static AlertDialog createDialog(final AppCompatActivity baseActivity, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        if (baseActivity instanceof ModuleActivity) {
            ((ModuleActivity) baseActivity).pendingRequests.add(dialog);
        }

        return dialog;
    }

    /**
     * When the "AppRequiresGeolocation" preference is true, the body says permission is required
     * and picks the no-retry text if no rationale can be shown; otherwise a general permission
     * body is used. Continue always calls onClickListener2. The positive button is Retry, which
     * calls onClickListener, when a rationale can be shown, and Settings otherwise.
     */
    public static void showLocationPermissionDialog(AppCompatActivity baseActivity, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog alertDialog;
        String title;
        // getPreferences is checked for null first, so a missing preferences object falls back to
        // the general body instead of throwing.
        if (AppPreferences.getPreferences() != null && AppPreferences.getPreferences().getBoolean("AppRequiresGeolocation", false)) {
            title = baseActivity.getString(R.string.location_title);
            String body = baseActivity.getString(baseActivity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ? R.string.location_perm_rqrd_body : R.string.location_perm_rqrd_body_no_retry);
            alertDialog = createDialog(baseActivity, title, body);
        } else {
          String title2 = baseActivity.getString(R.string.location_title);
          title = baseActivity.getString(R.string.location_perm_body);
          alertDialog = createDialog(baseActivity, title2, title);
        }
        alertDialog.setButton(-2, baseActivity.getString(R.string.btn_continue), onClickListener2);
        // shouldShowRequestPermissionRationale is false after the user has chosen not to be asked
        // again, so in that case the app settings page is offered instead of a retry.
        if (baseActivity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            alertDialog.setButton(-1, baseActivity.getString(R.string.common_retry), onClickListener);
        } else {
            alertDialog.setButton(-1, baseActivity.getString(R.string.common_settings), openAppSettingsListener);
        }
        // Touches outside the dialog are ignored so that a button has to be chosen; the back key
        // is not blocked here.
        alertDialog.setCanceledOnTouchOutside(false);
        AppExtensionsKt.showSafely(alertDialog);
    }

    /**
     * Continue goes to the caller's listener; Settings opens the location source screen and
     * finishes the current activity.
     */
    public static void showLocationServicesDialog(AppCompatActivity baseActivity, DialogInterface.OnClickListener onClickListener) {
       AlertDialog alertDialog = createDialog(baseActivity, baseActivity.getString(R.string.location_services_title), baseActivity.getString(R.string.location_services_rqrd_body));
        alertDialog.setButton(-2, baseActivity.getString(R.string.btn_continue), onClickListener);
        alertDialog.setButton(-1, baseActivity.getString(R.string.common_settings), openLocationSettingsListener);
        alertDialog.setCanceledOnTouchOutside(false);
        AppExtensionsKt.showSafely(alertDialog);
    }

    /**
     * Returns null and shows nothing if title or activity is null or the activity is finishing;
     * otherwise it returns the dialog it showed. An iconResource of 0 or below leaves the icon
     * unset, so the wrappers' -1 means no icon.
     */
    public static Dialog showAlertDialog(final AppCompatActivity activity, String title, String message, int iconResource, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = null;
        if (title != null && activity != null && !activity.isFinishing()) {
            Dialog dialog;
            AlertDialog.Builder builder = createBuilder((Context) activity, title, message);
            if (iconResource > 0) {
                builder.setIcon(iconResource);
            }

            String positiveButton = activity.getString(android.R.string.ok);
            // By default, OK dismisses the dialog and runs a new HelloTask for this activity.
            // Callers that want a plain close must pass their own listener.
            if (onClickListener == null) {
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppExtensionsKt.dismissSafely(dialog);
                        new HelloTask(activity).execute(new Void[0]);
                    }
                };
            }

            builder.setNeutralButton(positiveButton, onClickListener);
            alertDialog = builder.create();
            // Added to pendingRequests in the same way as createDialog, since this path builds
            // through createBuilder instead.
            if (activity instanceof ModuleActivity) {
                ((ModuleActivity) activity).pendingRequests.add(alertDialog);
            }

            dialog = alertDialog;
            AppExtensionsKt.showSafely(dialog);
        }

        return alertDialog;
    }

    /**
     * Alert with no icon whose OK button uses the caller's listener; returns null if
     * showAlertDialog did not show anything.
     */
    public static Dialog showAlertWithListener(AppCompatActivity baseActivity, String title, String message, DialogInterface.OnClickListener onClickListener) {
        return showAlertDialog(baseActivity, title, message, -1, onClickListener);
    }

    /**
     * Alert with no icon whose OK button falls back to the default HelloTask listener.
     */
    public static Dialog showAlertMessage(AppCompatActivity baseActivity, String title, String message) {
        return showAlertDialog(baseActivity, title, message, -1, null);
    }

    /**
     * Posts the toast to the current activity's UI thread, so it can be called from other threads,
     * and builds it with the application context. times is passed straight through as the Toast
     * duration, so it must be Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showToast(String message, final int times) {
        String TAG = TordelorApplication.TAG;
            final String str = message;
            TordelorApplication.instance.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TordelorApplication.instance, str, times).show();
                }
            });
  }
}
