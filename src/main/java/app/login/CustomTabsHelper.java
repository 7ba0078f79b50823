package app.login;

import android.app.Activity;
import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Keeps the login activity bound to the Custom Tabs service of the preferred browser while it is
 * started, so the tab opens warm; the activity unbinds and clears both fields when it stops.
 */
public final class CustomTabsHelper {
    public CustomTabsServiceConnection connection;
    public CustomTabsClient client;

    /** Binds to the preferred browser's Custom Tabs service; nothing happens when none is installed or already bound. */
    public void bind(Activity activity) {
        String packageName = CustomTabsPackageResolver.getPreferredPackage(activity);
        if (packageName == null || connection != null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                client = customTabsClient;
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                client = null;
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            connection = null;
        }
    }
}
