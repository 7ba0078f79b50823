/*
 * Hides the action bar, rebuilds the options menu and sets the drawer lock mode to 1. Unlike
 * ResetTitleTask, it leaves the title text unchanged.
 */
package app.activity;

import welbemex.tordelor.activity.ModuleActivity;

public final class ResetToolbarTask implements Runnable
{
    public final ModuleActivity activity;

    @Override
    public final void run() {
        final ModuleActivity moduleActivity = this.activity;
        if (moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().hide();
        }
        // The menu is invalidated even when there is no action bar.
        moduleActivity.supportInvalidateOptionsMenu();
        moduleActivity.drawerLayout.setDrawerLockMode(1);
    }

    public ResetToolbarTask(final ModuleActivity activity) {
        this.activity = activity;
    }
}
