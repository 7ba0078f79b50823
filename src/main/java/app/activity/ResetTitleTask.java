/*
 * Clears the action bar title, hides the action bar and sets the drawer lock mode to 1. It is the
 * counterpart of ApplyPageTitleTask.
 */
package app.activity;

import welbemex.tordelor.activity.ModuleActivity;

public final class ResetTitleTask implements Runnable
{
    public final ModuleActivity activity;

    @Override
    public final void run() {
        final ModuleActivity moduleActivity = this.activity;
        if (moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().setTitle("");
            moduleActivity.getSupportActionBar().hide();
        }
        // The lock mode is set even when there is no action bar.
        moduleActivity.drawerLayout.setDrawerLockMode(1);
    }

    public ResetTitleTask(final ModuleActivity activity) {
        this.activity = activity;
    }
}
