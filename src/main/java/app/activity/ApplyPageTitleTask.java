/*
 * Shows the action bar and sets its title to the title of the given page's WebView, unlocking the
 * drawer. It runs as a Runnable so it can be posted to the activity's UI thread, and it undoes
 * what ResetTitleTask and ResetToolbarTask do.
 */
package app.activity;

import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.dialogs.VersionUtils;
import app.splash.BaseModuleFragment;

import welbemex.tordelor.activity.ModuleActivity;

public final class ApplyPageTitleTask implements Runnable
{
    public final ModuleActivity activity;
    public final BaseModuleFragment page;

    public ApplyPageTitleTask(final ModuleActivity activity, final BaseModuleFragment page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        final ModuleActivity moduleActivity = this.activity;
        final BaseModuleFragment baseModuleFragment = this.page;

        // The drawer is unlocked even when there is no action bar, so the drawer stays usable
        // either way.
        moduleActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);

        if (moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().show();
            final WebView webView = baseModuleFragment.webView;
            // A page whose WebView is not set yet keeps the action bar shown but leaves the old
            // title in place.
            if (webView != null) {
                final String pageTitle = VersionUtils.getPageTitle(webView);
                // The activity and its action bar are checked again after the title lookup, so a
                // closing activity is not given a title.
                if (!moduleActivity.isFinishing() && moduleActivity.getSupportActionBar() != null) {
                    moduleActivity.getSupportActionBar().setTitle(pageTitle);
                }

            }
        }

    }
}
