package app.login;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/** Finds the browser that opens Custom Tabs: the default browser when it supports them, else another that does. */
public final class CustomTabsPackageResolver {
    private CustomTabsPackageResolver() {}

    /** The package name, or null when no installed browser supports Custom Tabs. */
    public static String getPreferredPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
