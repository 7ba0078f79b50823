/*
 * Dismisses the dialog and opens the system wireless settings screen from the held ModuleActivity.
 * Unlike the settings listeners in Dialogs, it does not finish the activity, so the user returns
 * to it.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import app.utils.AppExtensionsKt;
import welbemex.tordelor.activity.ModuleActivity;

public class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    public final ModuleActivity activity;

    public WifiSettingsClickListener(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        AppExtensionsKt.dismissSafely(dialog);
        this.activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
