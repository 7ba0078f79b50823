package app.navigation2;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a URL in an embedded browser (a Custom Tab; a plain browser takes the same VIEW intent when no
 * Custom Tabs provider is installed). The work starts in the constructor.
 */
public final class EmbeddedBrowserTask {
    public EmbeddedBrowserTask(Activity activity, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }
}
