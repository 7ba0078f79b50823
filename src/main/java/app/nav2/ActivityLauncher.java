package app.nav2;

import android.app.Activity;

/**
 * {@link ActivityLauncher} is an interface for starting activities for a url.
 */
public interface ActivityLauncher {
    /**
     * The url arrives as a plain string, not a parsed url object.
     */
    void launch(Activity activity, String url);
}
