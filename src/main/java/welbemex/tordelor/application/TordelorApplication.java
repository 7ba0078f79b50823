/*
 * Bootstraps process-wide state when the Android application starts and relays every activity
 * lifecycle event to registered listeners. onCreate publishes the singleton, copies manifest
 * meta-data into static fields, builds the dependency graph, ensures installation and session ids
 * exist, and registers lifecycle callbacks. It then turns manifest components tagged as plugins
 * into registry entries, binding each plugin service, and configures site settings, Firebase, the
 * image loader, WorkManager and Parse. The static getters read through instance, so they only work
 * once onCreate has assigned it. A shared started-activity counter flushes the reporting client
 * whenever no activity remains started.
 */
package welbemex.tordelor.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.parse.Parse;

import kotlin.Unit;

import app.utils.AppExtensionsKt;
import app.activity.ActivityLifecycleMonitor;
import app.activity.ActivityOrientationLocker;
import app.activity.ActivityResultEventPayload;
import app.activity.PauseResumeHandler;
import app.activity.ServiceRegistry;
import app.core.config.AppContextProvider;
import app.preferences.AppPreferences;
import app.core.config.BaseUrlSupplier;
import app.core.config.ConfigUrlSource;
import app.renvitro.RenviTroFactory;
import app.core.config.ServerConfig;
import app.cookies.CookieManagerCookieJarAdapter;
import app.dependencies.DependenciesHolder;
import app.dependencies.EntryPointDependencies;
import app.diagnostics.DeviceMetadataRepository;
import app.diagnostics.SessionTracker;
import app.plugin.event.EventHolder;
import network.NetworkMonitor;
import app.notify.RegistrationCache;
import app.observable.CallbackRegistry;
import app.observable.Publisher;
import app.observable.StateHolder;
import app.nav2.ActivityLauncher;
import app.nav2.ItemSelector;
import app.nav2.LinkTarget;
import app.nav2.ServiceBinding;
import app.nav2.ServiceTarget;
import app.site.ReportingClient;
import app.site.SiteConfig;
import app.renvitro.RenviTroCreator;
import app.dialogs.LogUtil;
import app.network.page.HttpClientFactory;
import app.network.page.ShutdownTask;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import welbemex.tordelor.views.BottomBarLoader;

public class TordelorApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String TAG =TordelorApplication.class.getSimpleName();
    /**
     * Filled from the "TordelorURL" meta-data in onCreate; stays null when the manifest lacks that
     * key.
     */
    public static String tordelorUrl;
    /**
     * Filled from "GCMSenderId" meta-data in onCreate; a non-blank value is also what enables
     * Firebase initialisation.
     */
    public static String gcmSenderId;
    /**
     * Cached user-agent string shared by all callers; filled on first getUserAgent call.
     */
    public static String userAgent;
    /**
     * Assigned at the start of onCreate; the static getters and getMetaDataString dereference it,
     * so calling them earlier fails.
     */
    @SuppressLint("StaticFieldLeak")
    public static TordelorApplication instance;


   /**
    * For null or empty static values this re-reads the manifest through instance and returns that
    * value untrimmed, or null when absent; otherwise the static value is trimmed, e.g. " 123 "
    * gives "123".
    */
   public static String getGcmSenderId() {
        if (TextUtils.isEmpty(gcmSenderId)) {
            return instance.getMetaDataString("GCMSenderId");
        } else {
            return gcmSenderId.trim();
        }
    }
    /**
     * Returns false when the connectivity service is unavailable or there is no active network;
     * true only when the active network reports connected.
     */
    public static boolean isNetworkConnected(Context ctx) {
        boolean connected = false;
        ConnectivityManager conman = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conman != null) {
            NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
            connected = (activeNetwork != null && activeNetwork.isConnected());
        }
        return connected;
    }

    /**
     * Same fallback as getGcmSenderId, using the "TordelorURL" meta-data. A non-empty static value
     * is returned trimmed.
     */
    public static String getTordelorUrl() {
        if (TextUtils.isEmpty(tordelorUrl)) {
            return instance.getMetaDataString("TordelorURL");
        } else {
            return tordelorUrl.trim();
        }
    }

    /**
     * WebView construction touches the UI toolkit, so the first call must run on the main thread;
     * onCreate makes that call to fill the cache early.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            userAgent = new WebView(this).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    /**
     * Delegates to the monitor created in onCreate; the field is null before then.
     */
    public boolean isOnline() {
        return connectionMonitor.isConnected();
    }

    /**
     * Returns null when package info cannot be read, the application has no meta-data bundle, or
     * the key is missing.
     */
    public final String getMetaDataString(String metaName) {
        Bundle metaData = null;
        try {
            metaData = instance.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {}
        if (metaData != null) {
            return metaData.getString(metaName);
        }
        return null;
    }

    @Override
    public void onActivityCreated(final Activity act, final Bundle savedInstanceState) {
        // Listeners are not called inline: the loop is posted to the main handler, so it runs
        // after this callback returns and reads the listener list as it stands at that moment. The
        // size check skips posting when nobody is registered; every callback below uses the same
        // pattern.
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivityCreated2(act, savedInstanceState);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityDestroyed(final Activity act) {
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivityDestroyed2(act);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityPaused(final Activity act) {
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivityPaused2(act);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only activities of type AppCompatActivity replace currentActivity. Resuming any other activity leaves the
     * previous value in place.
     */
    @Override
    public void onActivityResumed(final Activity act) {
        // currentActivity is updated synchronously, before listeners are posted, so listeners
        // reacting to the resume already see the new value.
        if (act instanceof AppCompatActivity) {
            AppCompatActivity base = (AppCompatActivity)act;
            if (base != null) {
                this.currentActivity = base;
            }
        }
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivityResumed2(act);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivitySaveInstanceState(final Activity act, final Bundle outState) {
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivitySaveInstanceState2(act, outState);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityStarted(final Activity act) {
        // Counts activities that are started and not yet stopped, across the whole app.
        startedCount++;
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivityStarted2(act);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityStopped(final Activity act) {
        startedCount--;
        // Flushes once the count drops to zero or below, i.e. no activity is visible. Example: A
        // starts (1), B starts (2), A stops (1), B stops (0), which triggers the flush.
        if (startedCount <= 0) {
            ReportingClient.getInstance().flush();
        }
        if (listeners.size() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ActivityLifecycleListener listener : listeners) {
                        if (listener != null) {
                            listener.onActivityStopped2(act);
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirror of ActivityLifecycleCallbacks; each method is invoked on the main thread, one
     * message-loop turn after the framework callback.
     */
    public interface ActivityLifecycleListener {
        void onActivityCreated2(Activity act, Bundle savedInstanceState);
        void onActivityDestroyed2(Activity act);
        void onActivityPaused2(Activity act);
        void onActivityResumed2(Activity act);
        void onActivitySaveInstanceState2(Activity act, Bundle outState);
        void onActivityStarted2(Activity act);
        void onActivityStopped2(Activity act);
    }

    /**
     * Shared by every lifecycle relay; null entries are skipped. Adding or removing while a posted
     * loop iterates, for example from inside a listener, would make the for-each iterator throw
     * ConcurrentModificationException.
     */
    public static final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<ActivityLifecycleListener>();

    /**
     * Bound to the main looper, so posted listener loops always run on the UI thread regardless of
     * the calling thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static int startedCount = 0;

    public Publisher<Unit> stateListeners = new CallbackRegistry<Unit>();

    public DeviceMetadataRepository prefStore;
    public EntryPointDependencies components;
    public ActivityLifecycleMonitor sessionTracker;
    public AppCompatActivity currentActivity;
    public FirebaseApp firebaseApp;
    public NetworkMonitor connectionMonitor;
    public BottomBarLoader bottomBarLoader;
    public AlertDialog appRouter;
    public EventHolder configWrapper;
    /**
     * The same holder is handed to configWrapper in the constructor, so both see one set of config
     * values.
     */
    public StateHolder<Map<String, String>> configValues = new StateHolder<>();
    public RegistrationCache settingsStore;
    public Publisher<ActivityResultEventPayload> navListeners = new CallbackRegistry<>();
    public ServiceRegistry serviceRegistry;
    public static boolean initialized = false;
    public TordelorApplication(){
        // Field initialisers run before the constructor body, so configValues is already non-null
        // here.
        configWrapper = new EventHolder(configValues);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Published first so that code reached from the rest of onCreate can rely on instance and
        // the static getters.
        instance = this;
        // Initialised before any AppPreferences read or write further down.
        AppPreferences.init(this);

        // Clears session cookies at every process start, holding the adapter's lock so no other
        // cookie access interleaves.
        synchronized (CookieManagerCookieJarAdapter.INSTANCE) {
            CookieManagerCookieJarAdapter.INSTANCE.getCookieManager().removeSessionCookie();
        }

        Bundle metaData = null;
        String applicationId = null;
        String clientSecret = null;
        String server = null;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each getString yields null for a missing key; the Parse values stay null and later block
        // Parse initialisation.
        if (metaData != null) {
            tordelorUrl = metaData.getString("TordelorURL");
            gcmSenderId = metaData.getString("GCMSenderId");
            metaData.getString("NativeAppSlug");
            metaData.getString("AppVersionName");
            applicationId = metaData.getString("ParseApplicationId");
            clientSecret = metaData.getString("ParseClientKey");
            server = metaData.getString("ParseServerUrl");
        }

        //bootstrapping
        components = DependenciesHolder.INSTANCE.getDependencies(this);

        // Both collaborators come from the dependency graph, so it must be built before them.
        sessionTracker = components.getActivityProvider();
        prefStore = components.getAnalytics();
        // The installation id is generated only when none is stored, so it persists across
        // launches; apply writes asynchronously.
        if (prefStore.getGetSharedPreferences().invoke().getString("installation_id", null) == null) {
            String installId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefStore.getGetSharedPreferences().invoke().edit();
            if (installId != null) {
                editor.putString("installation_id", installId);
            } else {
                editor.remove("installation_id");
            }
            editor.apply();
        }
        // A session id is created only if the shared preferences hold none.
        if (prefStore.getGetSharedPreferences().invoke().getString("session_id", null) == null) {
            prefStore.setSessionId(UUID.randomUUID().toString());
        }
        connectionMonitor = new NetworkMonitor(this);

        // Registered ahead of this class at the later registration, so the framework dispatches
        // each lifecycle event to sessionTracker first, in registration order.
        registerActivityLifecycleCallbacks(sessionTracker);
        new ActivityOrientationLocker(sessionTracker);
        serviceRegistry = new ServiceRegistry(sessionTracker);

        // Hooks PauseResumeHandler to the registry's rebind callbacks so it is notified when that
        // property changes.
        AppExtensionsKt.addOnPropertyChanged(serviceRegistry.getRebindCallbacks(), new PauseResumeHandler(serviceRegistry));

        LogUtil.INSTANCE.setLogSink(ConfigUrlSource.INSTANCE);

        // These suppliers are assigned before components.onAppStart, so anything it starts already
        // finds them; the method references read preferences at call time, not now.
        RenviTroCreator.getAppUrl = AppPreferences::getAppUrl;
        RenviTroCreator.getBaseUrl = BaseUrlSupplier.INSTANCE;
        RenviTroCreator.getApplicationId = AppPreferences::getApplicationId;

        components.onAppStart();

        registerActivityLifecycleCallbacks(this);

        // register the activity and service plugins declared in the manifest
        TordelorApplication app = instance;
        // One query returns activities, services and their meta-data bundles together.
        PackageInfo packageInfo = null;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(RenviTroFactory.TAG, e.getMessage());
        }
        // Manifest activities and services carrying "com.welbemex.PluginName" meta-data become
        // plugins. A component whose class cannot be loaded is logged and skipped.
        if (packageInfo != null) {
            for (ActivityInfo activityInfo : packageInfo.activities) {
                LinkTarget plugin = null;
                Bundle componentMeta = activityInfo.metaData;
                if (componentMeta != null) {
                    String pluginName = componentMeta.getString("com.welbemex.PluginName");
                    if (pluginName != null) {
                        // get().toString() accepts non-string meta-data, so a numeric manifest
                        // value like 2 becomes "2".
                        String pluginVersion = activityInfo.metaData.get("com.welbemex.PluginVersion").toString();
                        try {
                            Class activityClass = Class.forName(activityInfo.name);
                            plugin = new ItemSelector(pluginName, pluginVersion, activityClass);
                        } catch (ClassNotFoundException e) {
                            Log.e(LinkTarget.TAG, "Could not initialize plugin for component: " + activityInfo.name);
                        }
                    }
                }
                if (plugin != null) {
                    // Keyed by plugin name; a later component with the same name replaces the
                    // earlier entry.
                    RenviTroFactory.pluginsByClass.put(plugin.name, plugin);
                    plugin.activityClass.getName();
                }
            }
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (ServiceInfo serviceInfo : services) {
                    ServiceTarget serviceTarget = null;
                    Bundle componentMeta = serviceInfo.metaData;
                    if (componentMeta != null) {
                        String pluginName = componentMeta.getString("com.welbemex.PluginName");
                        if (pluginName != null) {
                            String pluginVersion = serviceInfo.metaData.getString("com.welbemex.PluginVersion");
                            try {
                                // The loaded class is narrowed to Service so it can back a bind
                                // Intent.
                                Class<? extends Service> serviceClass = Class.forName(serviceInfo.name).asSubclass(Service.class);
                                serviceTarget = new ServiceTarget(pluginName, pluginVersion, serviceClass);
                            } catch (ClassNotFoundException e) {
                                Log.e(LinkTarget.TAG, "Could not initialize plugin for component: " + serviceInfo.name);
                            }
                        }
                    }
                    if (serviceTarget != null) {
                        if (serviceTarget.connection == null) {
                            // A connection is created only when the target has none, so an
                            // existing one is reused.
                            serviceTarget.connection = new ServiceBinding(serviceTarget);
                        }
                        // BIND_AUTO_CREATE starts the service if it is not running, so every
                        // plugin service is brought up at app start.
                        app.bindService(new Intent(app, serviceTarget.activityClass), serviceTarget.connection, Context.BIND_AUTO_CREATE);
                        // Only services whose class implements ActivityLauncher join the launcher
                        // list; all plugin services go into servicesByName.
                        if (ActivityLauncher.class.isAssignableFrom(serviceTarget.activityClass)) {
                            RenviTroFactory.launcherServices.add(serviceTarget);
                        }
                        // Keyed by simple class name, so two plugin services with the same simple
                        // name in different packages leave only the later one.
                        RenviTroFactory.servicesByName.put(serviceTarget.activityClass.getSimpleName(), serviceTarget);
                        serviceTarget.activityClass.getName();
                    }
                }
            }
        }

        // Turns off remote debugging of WebView contents for the whole process.
        WebView.setWebContentsDebuggingEnabled(false);
        // Fills the user-agent cache on the main thread, where WebView creation is allowed.
        getUserAgent();

        // One-time migration guarded by a flag: copies LastRootServer from the legacy
        // "<applicationId>.AppPrefs" file, e.g. "com.x.AppPrefs", into AppPreferences, then sets
        // the flag so it never reruns.
        boolean ranMigrations = AppPreferences.getBoolean("RanLegacyPreferenceMigrations", false);
        if (!ranMigrations) {
            String packagePrefix = AppPreferences.getApplicationId();
            String fullPrefix = packagePrefix + ".AppPrefs";
            SharedPreferences sharedPrefs = instance.getSharedPreferences(fullPrefix, MODE_PRIVATE);
            if (sharedPrefs != null) {
                String prefKey = "LastRootServer";
                if (sharedPrefs.contains(prefKey)) {
                    sharedPrefs.getString(prefKey, null);
                    AppPreferences.putString("LastRootServer", sharedPrefs.getString(prefKey, null));
                }
            }
            AppPreferences.putBoolean("RanLegacyPreferenceMigrations", true);
        }

        try {
            // A stored root server takes precedence over the manifest URL; a malformed URL is only
            // printed and startup continues.
            if (AppPreferences.getRootServer() != null) {
                new SiteConfig(AppPreferences.getRootServer());
            } else {
                new SiteConfig(getTordelorUrl());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Firebase is set up as a named app only when the sender id is non-blank; otherwise
        // firebaseApp stays null.
        if (gcmSenderId != null && !gcmSenderId.trim().isEmpty()) {
            FirebaseOptions options = new FirebaseOptions.Builder(FirebaseOptions.fromResource(this)).setGcmSenderId(gcmSenderId).build();
            FirebaseApp.initializeApp(this, options, AppPreferences.getFirebaseAppName());

            firebaseApp = FirebaseApp.getInstance(AppPreferences.getFirebaseAppName());
        }

      try{
        // Picasso allows the singleton to be set only once and throws IllegalStateException
        // otherwise; any exception here is caught so startup continues.
        com.squareup.picasso.Picasso.setSingletonInstance(new HttpClientFactory().createLoader());
      }catch (Exception e){
        e.toString();
      }
        // WorkManager (the settings screen's logging time-out): work-runtime's own manifest would start it
        // from its start-up provider, which the one manifest this build links doesn't hold.
        WorkManager.initialize(this, new Configuration.Builder().build());
        // Called after every earlier startup step has run.
        components.clearSession();

        new SessionTracker(sessionTracker, prefStore);

        // Built after AppPreferences.init, whose shared preferences it receives.
        settingsStore = new RegistrationCache(AppPreferences.getSharedPreferences(), ServerConfig.INSTANCE, new AppContextProvider(this));
        // Parse starts only with a non-blank application id and server URL and a non-null client
        // key.
        if (applicationId != null && !applicationId.trim().isEmpty() && clientSecret != null && server != null && !server.trim().isEmpty()) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(applicationId)
                .clientKey(clientSecret)
                .server(server)
                .build()
            );
        }
    }

    @Override
    public void onTerminate(){
        super.onTerminate();

        Handler handler = new Handler(Looper.getMainLooper());
        // The shutdown task runs on the main looper after this method returns, while
        // currentActivity is cleared immediately.
        handler.post(new ShutdownTask(this, null));

        currentActivity = null;
        ReportingClient.getInstance().flush();
    }

}
