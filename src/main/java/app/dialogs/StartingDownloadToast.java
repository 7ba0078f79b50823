/*
 * Shows the short "starting download" toast on the held activity and, if that activity is a
 * ModuleActivity, hides its loader. Because it builds a Toast and touches views, it has to run on
 * the UI thread.
 */
package app.dialogs;

import android.widget.Toast;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

public final class StartingDownloadToast implements Runnable {
    public final androidx.appcompat.app.AppCompatActivity activity;

    @Override
    public final void run() {
        androidx.appcompat.app.AppCompatActivity current = this.activity;
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(current, current.getResources().getString(R.string.toast_starting_download), 0).show();
        if (current instanceof ModuleActivity) {
            ((ModuleActivity) current).setLoaderVisible(false);
        }

    }

    public StartingDownloadToast(androidx.appcompat.app.AppCompatActivity activity) {
        this.activity = activity;
    }
}
