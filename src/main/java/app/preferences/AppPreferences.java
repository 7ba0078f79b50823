package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings, a static facade over its SharedPreferences files: the app store
 * (flags, push credentials, root server, cached sites list), the global store, the secure store
 * (encrypted login tokens) and the per-site files of SiteConfig. The Application hands it its
 * context first thing in onCreate; before that every store is null.
 */
public final class AppPreferences {
    private static final String APP_STORE = "AppPreferences";
    private static final String GLOBAL_STORE = "GlobalPreferences";
    private static final String SECURE_STORE = "SecurePreferences";
    /** The sites list reply ({"sites": {key: {rootURL, ...}}}) as the site list loader stores it. */
    public static final String SITES_JSON = "SitesJson";

    private static Context context;
    private static String userAgent;
    private static String version;

    /** The capability "outbound-links" as last read from the hello reply. */
    public static String outboundLinks;
    /** "SupportsExternalLinkAnalytics" once read from the store. */
    public static String externalLinkAnalytics;
    /** The root server last switched to in this process. */
    public static String rootServer;
    public static String lastRootServer;

    private AppPreferences() {}

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        lastRootServer = getString("LastRootServer", null);
    }

    public static SharedPreferences getPreferences() {
        return getNamedPreferences(APP_STORE);
    }

    public static SharedPreferences getPrefs() {
        return getPreferences();
    }

    public static SharedPreferences getSharedPreferences() {
        return getPreferences();
    }

    public static SharedPreferences getAppPreferences() {
        return getPreferences();
    }

    public static SharedPreferences getGlobalPreferences() {
        return getNamedPreferences(GLOBAL_STORE);
    }

    public static SharedPreferences getSecurePreferences() {
        return getNamedPreferences(SECURE_STORE);
    }

    /** A preferences file of its own, e.g. one per site; null without a name or before init. */
    public static SharedPreferences getNamedPreferences(String name) {
        if (name == null || context == null) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static void savePreference(String key, String value) {
        putString(key, value);
    }

    /** Forgets everything the app store holds, and the values cached from it. */
    public static void clear() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        outboundLinks = null;
        externalLinkAnalytics = null;
        rootServer = null;
        lastRootServer = null;
        version = null;
    }

    /** Clears the store and, when one is given, keeps the root server to start from. */
    public static void reset(Context ctx, String newRootServer) {
        if (ctx != null && context == null) {
            init(ctx);
        }
        clear();
        if (newRootServer != null) {
            rootServer = newRootServer;
            putString("LastRootServer", newRootServer);
        }
    }

    /** The stored sites list, or null when none was fetched yet (or it does not parse). */
    public static JSONObject getSitesJson() {
        String json = getString(SITES_JSON, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** One site of the stored sites list, null if unknown. */
    public static JSONObject getSiteInfo(String siteKey) {
        JSONObject sitesJson = getSitesJson();
        JSONObject sites = sitesJson == null ? null : sitesJson.optJSONObject("sites");
        return sites == null || siteKey == null ? null : sites.optJSONObject(siteKey);
    }

    public static String getUserAgent() {
        if (userAgent == null && context != null) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        }
        return userAgent;
    }

    /** Registered for push once the server gave this device its id and pass key. */
    public static boolean isRegistered() {
        return getString("notifications.device_id", null) != null
                && getString("notifications.pass_key", null) != null;
    }

    /** The API version the hello reply reports. */
    public static void setVersion(String newVersion) {
        version = newVersion;
        putString("version", newVersion);
    }

    /** A server that reports a version speaks the modern API (site_config hashes); others the legacy one. */
    public static boolean isModernApi() {
        if (version == null) {
            version = getString("version", null);
        }
        return !TextUtils.isEmpty(version);
    }

    public static void setAppUrl(String appUrl) {
        putString("appURL", appUrl);
    }

    public static void updateAppUrl(String appUrl) {
        setAppUrl(appUrl);
    }

    public static String getAppUrl() {
        return getString("appURL", null);
    }

    public static String getApplicationId() {
        return context == null ? null : context.getPackageName();
    }

    public static String getApplicationName() {
        return context == null ? null : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getNotificationTitle() {
        return getApplicationName();
    }

    public static String getFirebaseAppName() {
        return getApplicationId();
    }

    /** The folder under the files dir where the web views keep their databases and caches. */
    public static String getStorageDirName() {
        return "webview";
    }

    /** The root server last switched to, or null while the app still uses the manifest's. */
    public static String getRootServer() {
        return rootServer != null ? rootServer : getString("LastRootServer", null);
    }

    /** The site the user picked instead of the manifest's, or null. */
    public static String getOverrideBaseUrl() {
        return getString("TordelorURL", null);
    }

    /** The manifest's site server ("TordelorURL" meta-data). */
    public static String defaultUrl() {
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("TordelorURL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The current site's root: the root server last switched to, else the manifest's. */
    public static String getBaseUrl() {
        String root = getRootServer();
        return root != null ? root : defaultUrl();
    }

    /** The permissions the manifest asks for. */
    public static Set<String> getRequestedPermissions() {
        if (context == null) {
            return Collections.emptySet();
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? Collections.<String>emptySet()
                    : new HashSet<>(Arrays.asList(info.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            return Collections.emptySet();
        }
    }
}
