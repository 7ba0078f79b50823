package app.dialogs;

import android.widget.Toast;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

public final class StartingDownloadToast implements Runnable {
    public final c.b.c.i_2 activity;

    @Override
    public final void run() {
        c.b.c.i_2 current = this.activity;
        // Duration 0 equals Toast.LENGTH_SHORT.
        Toast.makeText(current, current.getResources().getString(R.string.toast_starting_download), 0).show();
        // Only ModuleActivity hosts hide their loader; other activities just get the toast.
        if (current instanceof ModuleActivity) {
            ((ModuleActivity) current).setLoaderVisible(false);
        }

    }

    public StartingDownloadToast(c.b.c.i_2 activity) {
        this.activity = activity;
    }
}
