/*
 * Base activity for the app's screens that ties them to the application-wide connection monitor,
 * location consent and bound launcher services. From onCreate to onDestroy each instance keeps a
 * property callback registered on the connection monitor. On a handled change it posts
 * ActivityRefreshTask when connected, or NetworkStatusRefreshTask when not, to the current module
 * activity's UI thread. Static helpers find the foreground ModuleActivity, toggle the offline
 * bottom bar and show one not-connected dialog kept on the application. onStart reports the top
 * web page's module to bound launcher services, and activity and permission results are passed on
 * to app-wide listeners.
 */
package app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.renvitro.RenviTroFactory;
import app.dependencies.DependenciesHolder;
import app.dependencies.EntryPointDependencies;
import app.dialogs.FinishOnClickListener;
import app.dialogs.LocationUpdates;
import app.dialogs.WifiSettingsClickListener;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.location.LocationTracker;
import app.nav2.ActivityLauncher;
import app.nav2.ServiceTarget;
import network.NetworkMonitor;
import app.network.page.HelloRequest;
import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;
import edu.ksom.webmobile.R;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.views.BottomBarLoader;

/**
 * This activity acts as the base view controller in the app.
 */

public class TordelorBaseActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final String TAG = TordelorBaseActivity.class.getSimpleName();

    /**
     * Returns the application's recorded current activity only if it is a ModuleActivity that is
     * not finishing; otherwise it returns null, so callers must check.
     */
    public static ModuleActivity getCurrentModuleActivity() {
        final Activity currentActivity = TordelorApplication.instance.currentActivity;

        if (currentActivity != null
                && !currentActivity.isFinishing()
                && currentActivity instanceof ModuleActivity
        ) {
            return (ModuleActivity) currentActivity;
        }
        return null;
    }

    /**
     * Shows a non-cancelable not-connected dialog. It returns early when the application's dialog
     * is already showing or no activity is given, so at most one such dialog is up at a time.
     */
    public static void networkErrorAtLaunch(final ModuleActivity currentActivity) {
        final Dialog prev = TordelorApplication.instance.appRouter;

        if ((prev != null && prev.isShowing())
                || currentActivity == null) {
            return;
        }
        final TordelorApplication application = TordelorApplication.instance;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(currentActivity);
        builder.setTitle(R.string.error_not_connected);
        builder.setCancelable(false);
        builder.setMessage(R.string.error_not_connected_detail);
        builder.setPositiveButton(R.string.common_settings, new WifiSettingsClickListener(currentActivity));
        builder.setNegativeButton(android.R.string.cancel, new FinishOnClickListener(currentActivity));
        // The dialog is stored on the application before it is shown so that ActivityRefreshTask
        // can find and dismiss it once the network returns.
        application.appRouter = builder.create();
        AppExtensionsKt.showSafely(TordelorApplication.instance.appRouter);
    }

    /**
     * Switches the loader to Offline and shows it only if it is not already visible, so repeated
     * calls change nothing; does nothing without a current module activity.
     */
    public static void showNetworkAlert() {
        final ModuleActivity currentActivity = getCurrentModuleActivity();

        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final BottomBarLoader loader = TordelorApplication.instance.bottomBarLoader;
                    if (loader != null && loader.getVisibility() != View.VISIBLE) {
                        loader.setIndicatorMode(BottomBarLoader.IndicatorMode.Offline);
                        loader.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Mirrors showNetworkAlert: only a visible loader is hidden, and its mode goes back to Loading
     * so the next time it is shown it starts as a loader.
     */
    public static void hideNetworkAlert() {
        final ModuleActivity currentActivity = getCurrentModuleActivity();

        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final BottomBarLoader loader = TordelorApplication.instance.bottomBarLoader;
                    if (loader != null && loader.getVisibility() == View.VISIBLE) {
                        loader.setIndicatorMode(BottomBarLoader.IndicatorMode.Loading);
                        loader.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Posts to the recorded current activity's UI thread but uses the application as the toast's
     * context.
     */
    public static void showToastErrorFromCallback(final int toastMessageRes) {
        // show the message in the activity being shown from callback
        TordelorApplication.instance.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TordelorApplication.instance, toastMessageRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolved from the application when the activity is constructed; onResume reads preferences
     * from it.
     */
    public final EntryPointDependencies appComponent = DependenciesHolder.INSTANCE.getDependencies(TordelorApplication.instance);

    /**
     * Creates anonymous listener implementation for the NetworkMonitor class to report reachability
     */

    public androidx.databinding.Observable.OnPropertyChangedCallback lifecycleListener = new androidx.databinding.Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(final androidx.databinding.Observable source, final int event) {
            // only changes of property id 5 are handled
            if (event == 5) {
                // The cast relies on this callback being registered only on the connection monitor
                // in onCreate; connectivity is read back from the source, not from the event.
                if (((NetworkMonitor) source).isConnected()) {
                    final ModuleActivity activity = getCurrentModuleActivity();

                    if (activity != null) {
                        // The current module activity is looked up again, and it may not be this
                        // instance; both tasks are posted to its UI thread because they touch
                        // views.
                        activity.runOnUiThread(new ActivityRefreshTask(activity));
                    }
                } else {
                    final Activity currentActivity = getCurrentModuleActivity();
                    if (currentActivity != null) {
                        currentActivity.runOnUiThread(NetworkStatusRefreshTask.INSTANCE);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is republished as an ActivityResultEventPayload on the
        // application's navListeners for subscribers outside the activity.
        TordelorApplication.instance.navListeners.publish(
                new ActivityResultEventPayload(requestCode, resultCode, data)
        );
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // this sets the top notification bar color
        getWindow().setStatusBarColor(Color.BLACK);

        // listens for and updates based on network changes
        TordelorApplication.instance.connectionMonitor.addOnPropertyChangedCallback(lifecycleListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with onCreate; without it the application-wide monitor would keep
        // calling into a destroyed activity.
        TordelorApplication.instance.connectionMonitor.removeOnPropertyChangedCallback(lifecycleListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is passed on so that LocationUpdates can match the result to its own
        // request.
        LocationUpdates.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // launch location consent dialog, if needed
        if (AppPreferences.getPreferences() != null
                && AppPreferences.getPreferences().getBoolean("AppRequiresGeolocation", false)
                && !LocationTracker.getInstance().isEnabled()
                && LocationUpdates.shouldRequestPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                && !HelloRequest.requestInFlight) {
            // Reached only when preferences require geolocation, tracking is off, fine location
            // should still be requested and no HelloRequest is in flight; the outcome goes to
            // NetworkToggleCallback.
            AppExtensionsKt.launchVersionCheck(
                    appComponent.getPreferences(),
                    this,
                    null,
                    NetworkToggleCallback.INSTANCE
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no launcher services registered, onStart does nothing more.
        if (RenviTroFactory.launcherServices.size() > 0) {
            // path stays null unless the top fragment of a ModuleActivity is a KgoWebFragment with
            // a page URL; the services are launched even with null.
            String path = null;
            if (this instanceof ModuleActivity) {
                final BaseModuleFragment topFragment = ((ModuleActivity) this).currentFragment();
                if (topFragment instanceof KgoWebFragment) {
                    final KgoWebFragment webFragment = (KgoWebFragment) topFragment;
                    if (webFragment.pageUrl != null) {
                        final String pageUrl = webFragment.pageUrl;
                        // getAppUrl and getBaseUrl must be set before building a RenviTroImpl;
                        // otherwise onStart throws.
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                        }
                        // The module comes from the page URL combined with the app URL, base URL
                        // and application id held by RenviTroCreator.
                        final RenviTroImpl renviTro = new RenviTroImpl(
                                pageUrl,
                                RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl,
                                RenviTroCreator.getApplicationId
                        );
                        final String module = renviTro.getModule();
                        path = module;
                    }
                }
            }
            // pass the current page's module to every bound service
            for (final ServiceTarget target : RenviTroFactory.launcherServices) {
                // Targets without a bound service are skipped; each bound service must implement
                // ActivityLauncher or the cast throws ClassCastException.
                final Service boundService = target.boundService;
                if (boundService != null) {
                    ((ActivityLauncher) boundService).launch(this, path);
                }
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
