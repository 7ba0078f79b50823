/*
 * Forwards a notification tap to ModuleActivity and then finishes. When a non-empty url extra is
 * present, it is passed on with a notification-received state flag; otherwise ModuleActivity opens
 * without one.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity
{
    public static final String TAG = NotificationActivity.class.getSimpleName();

    @Override
    public void onResume()
    {
        super.onResume();

        Intent moduleIntent;
        Bundle extras = getIntent().getExtras();

        String url = null;
        if (extras != null) {
            // With a default of "", a missing key yields an empty string, so url is null only when
            // there are no extras.
            url = extras.getString("url", "");
        }

        if (extras != null && url != null && !url.isEmpty()) {
            moduleIntent = ModuleActivity.newIntent(this, url);
            // The URL is passed again under this class's TAG key alongside the one given to
            // newIntent.
            moduleIntent.putExtra(TAG, url);
            moduleIntent.putExtra("STATE", "STATE_NOTIFICATION_RECEIVED");
            startActivity(moduleIntent);
            finish();
            return;
        }

        // Fallback with no URL, which opens ModuleActivity at whatever it shows by default.
        moduleIntent = new Intent(this, ModuleActivity.class);
        Log.w(TAG, "notification activity did not send url to open");
        startActivity(moduleIntent);
        finish();
    }
}
