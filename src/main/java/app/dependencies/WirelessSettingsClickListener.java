package app.dependencies;

import android.content.DialogInterface;
import android.content.Intent;

import c.b.c.i_2;

public final class WirelessSettingsClickListener implements DialogInterface.OnClickListener {

    public final i_2 activity;

    public WirelessSettingsClickListener(i_2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the system wireless settings for any button; the dialog is not dismissed here.
        activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
