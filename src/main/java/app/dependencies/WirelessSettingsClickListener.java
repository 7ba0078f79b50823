/*
 * Dialog button listener that opens the system wireless settings screen from the held activity; it
 * does not dismiss the dialog itself, unlike the finishing listener.
 */
package app.dependencies;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public final class WirelessSettingsClickListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public WirelessSettingsClickListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
