/*
 * A Runnable that opens a url item in an activity. External items go to UrlNavigator.loadUrl, and
 * other items go first to UrlNavigator.handleUrl. Only when handleUrl returns false is a screen
 * loader task run on the UI thread and the page opened through PageLoader.
 */
package app.web;

import app.renvitro.MutableRenviTro;
import app.navigation2.PageLoader;
import app.navigation2.ScreenLoaderTask;
import app.navigation2.UrlNavigator;
import app.splash.BaseModuleFragment;

import welbemex.tordelor.activity.ModuleActivity;

/**
 * Opens a url item in the given activity, unless the activity is gone or finishing.
 */
public final class OpenUrlRunnable implements Runnable
{
    public final ModuleActivity activity;
    public final MutableRenviTro urlItem;

    public OpenUrlRunnable(ModuleActivity activity,
                           MutableRenviTro urlItem)
    {
        this.activity = activity;
        this.urlItem = urlItem;
    }

    @Override
    public void run()
    {
        final ModuleActivity activity = this.activity;
        // A missing or finishing activity makes the run do nothing.
        if (activity == null)
        {
        }
        else if (activity.isFinishing())
        {
        }
        else
        {
            MutableRenviTro urlItem = this.urlItem;
            final String responseUrl = urlItem.getType();
            // The item's type, not its url, picks the route: only the exact type external goes
            // straight to loadUrl with false.
            if ("external".equals(responseUrl))
            {
                UrlNavigator.loadUrl(activity, urlItem, false);
            }
            else
            {
                if (!UrlNavigator.handleUrl(activity, urlItem))
                {
                    BaseModuleFragment fragment = activity.currentFragment();
                    if (fragment != null)
                    {
                        // The loader task is skipped when there is no current fragment, but the
                        // page is still opened.
                        activity.runOnUiThread(
                            new ScreenLoaderTask(fragment, activity)
                        );
                    }
                    PageLoader.openPage(activity, urlItem);
                }
            }
        }
    }
}
