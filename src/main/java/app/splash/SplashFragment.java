/*
 * The splash screen. Once its view exists, it publishes the base-URL location switch, launches a
 * version check, and then either fetches a location fix before sending the hello request or sends
 * hello without one. Results come back through the location coroutine, onLocationChanged,
 * permissionCallback and onChanged site errors. Each path ends in a HelloTask, the home screen, a
 * permission prompt, ErrorActivity or a retry dialog. showHomeScreen tags the splash background so
 * that only the first call navigates. retryPending, set by onPause and cleared by retryLoad, gates
 * the retry button.
 */
package app.splash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationListener;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

import app.utils.AppExtensionsKt;
import app.content.InteropChecker;
import app.preferences.AppPreferences;
import app.dependencies.DependenciesHolder;
import app.dependencies.EntryPointDependencies;
import app.error.AppError;
import app.error.JsonParseError;
import app.location.LocationRequestCoroutineKt;
import app.network.page.HelloRequest;
import app.network.page.HelloTask;
import app.network.page.HttpHelper;
import app.network.page.LocationSwitch;
import app.core.site.LocationProvider;
import app.site.SiteConfig;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.dialogs.Dialogs;
import app.dialogs.LocationUpdates;
import app.dialogs.LocationCallback;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;

import edu.ksom.webmobile.R;

import java.util.List;

import welbemex.tordelor.activity.ErrorActivity;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

/**
 * Serves as a SiteConfig change listener for site errors and as the location listener given to
 * LocationProvider.
 */
public class SplashFragment extends Fragment implements SiteConfig.ChangeListener, LocationListener {
    /**
     * Set in onPause() and cleared by retryLoad, so the retry button resends the hello request at
     * most once per onPause() call.
     */
    public boolean retryPending = false;
    /**
     * This shared log tag is also used by LocationHelloTask and LocationPermissionTask.
     */
    public static String TAG = SplashFragment.class.getSimpleName();
    /**
     * This is resolved when the fragment is constructed, so TordelorApplication.instance must
     * already be set by then.
     */
    public final EntryPointDependencies locationStore = DependenciesHolder.INSTANCE.getDependencies(TordelorApplication.instance);

    @Override
    public void onLocationChanged(Location location) {
        // Fixes from updates registered through LocationProvider take the same path as any other
        // fix.
        onLocationReady(location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        // requireActivity throws when the fragment is detached; the cast assumes the host is a
        // ModuleActivity.
        ModuleActivity moduleActivity = (ModuleActivity) requireActivity();
        LocationSwitch locationSwitch = new LocationSwitch(SiteConfig.baseUrl, SiteConfig.baseUrl);
        // The switch is published before fetchLocationOrLoad can start any hello request from this
        // fragment.
        locationStore.getNetworkClient().getSwitchFlow().tryEmit(locationSwitch);
        InteropChecker preferences = locationStore.getPreferences();
        AppExtensionsKt.launchVersionCheck(preferences, moduleActivity, locationSwitch, new SessionEndHandler(this, preferences, moduleActivity));

        // The location/hello decision runs right after the version check is launched.
        fetchLocationOrLoad();
    }

    /**
     * With a network connection, this either fetches a fix first or sends hello straight away.
     * Offline, it opens the home page only if homeUrl is set and cached. In every case, an
     * attached activity gets its loginLoader tag cleared and the splash animation started.
     */
    public final void fetchLocationOrLoad() {
        boolean canGetLocation = false;

        // A null context (fragment detached) takes the offline branch.
        if (getContext() != null && TordelorApplication.isNetworkConnected(getContext())) {
            Context context = getContext();
            if (context != null) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Bundle arguments = getArguments();
                // With no arguments, or without the key, location is checked; only an explicit
                // false skips the location step.
                boolean shouldCheckLocationBeforeHello = arguments == null || arguments.getBoolean("shouldCheckLocationBeforeHello", true);
                if (shouldCheckLocationBeforeHello && LocationUpdates.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && locationManager != null) {
                    // isLocationEnabled() exists from API 28; older versions look at the enabled providers
                    if (Build.VERSION.SDK_INT >= 28) {
                        canGetLocation = locationManager.isLocationEnabled();
                    } else {
                        // For example, enabled providers ["passive", "network"] give true, while
                        // ["passive"] alone gives false.
                        List<String> providers = locationManager.getProviders(true);
                        canGetLocation = providers.contains("gps") || providers.contains("network");
                    }
                }
            }

            if (canGetLocation) {
                final Context ctx = getContext();
                // GlobalScope is not bound to the fragment, so the request outlives it; the
                // result, with 10000L passed to requestLocation, goes to LocationResultHandler.
                BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> LocationRequestCoroutineKt.requestLocation(new LocationResultHandler(this), ctx, 10000L, continuation));
            } else if (!HelloRequest.requestInFlight) {
                // Hello is sent without location parameters, and only when no hello request is in
                // flight.
                new HelloTask(this).execute(new Void[0]);
            }

        } else {
            // Offline without a cached homeUrl, nothing is loaded and the splash stays.
            if (!TextUtils.isEmpty(SiteConfig.homeUrl) && HttpHelper.isCached(SiteConfig.homeUrl)) {
                PageLoader.openHome((ModuleActivity) getActivity());
                Log.w(TAG, "load home screen from cache");
            }
        }

        // The splash background must be an AnimationDrawable, otherwise the cast throws.
        if (getActivity() != null) {
            ((ModuleActivity) getActivity()).getToolbar().setTag(R.id.loginLoader, null);
            ((AnimationDrawable) getActivity().findViewById(R.id.splashBusyBox).getBackground()).start();
        }
    }

    /**
     * Static so that callers holding only an activity can use it. It sends hello with params built
     * from a null location and does nothing for a null or finishing activity.
     */
    public static void loadHome(ModuleActivity moduleActivity) {
        if (moduleActivity != null && !moduleActivity.isFinishing())
            new HelloTask(moduleActivity, LocationProvider.buildLocationParams(null)).execute(new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that site errors reported after destruction no longer reach this
        // fragment.
        SiteConfig.changeListeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        retryPending = true;
    }

    /**
     * The splashBackground tag is a once-only marker: the first call that finds it untagged sets
     * it and navigates, and later calls do nothing. Nothing happens while homeUrl is empty. An
     * intent that yields a RenviTro opens that target instead of home.
     */
    public void showHomeScreen(ModuleActivity moduleActivity) {
        if (moduleActivity.findViewById(R.id.splashBackground) != null && moduleActivity.findViewById(R.id.splashBackground).getTag() == null && !TextUtils.isEmpty(SiteConfig.homeUrl)) {
            moduleActivity.findViewById(R.id.splashBackground).setTag(true);
            PageLoader.animateNext = true;
            MutableRenviTro renviTro = RenviTroCreator.createFromIntent(moduleActivity.getIntent());
            if (renviTro != null) {
                // The cast assumes createFromIntent returns a RenviTroImpl. No "external" flag
                // means the URL is loaded as internal.
                boolean isInternal = !((RenviTroImpl) renviTro).hasFlag("external");
                UrlNavigator.loadUrl(moduleActivity, renviTro, isInternal);
            } else {
                PageLoader.openHome(moduleActivity);
            }
        }
    }

    /**
     * Site errors arrive here. Code 9 runs the location-permission path on the UI thread, 113 is
     * only logged, a JsonParseError with code 114 opens ErrorActivity, and every other error shows
     * a retry/cancel dialog. Nothing happens without a live activity.
     */
    @Override
    public void onChanged(final AppError siteError) {
        final ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            switch (siteError.code) {
                case 9:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the permission was requested before (or the context is gone) and
                            // no rationale is due, it goes home without asking again.
                            if (getContext() == null || AppPreferences.getRequestedPermissions().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    Log.w(TAG, "location denied");
                                    showHomeScreen(activity);
                                    return;
                                }
                            }
                            // A missing permission is requested, and the outcome arrives in
                            // permissionCallback.
                            if (!LocationUpdates.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                Log.e(TAG, "site change callback, request location permission");
                                AppCompatActivity baseAct = (AppCompatActivity) SplashFragment.this.getActivity();
                                LocationUpdates.requestPermission(baseAct, Manifest.permission.ACCESS_FINE_LOCATION, permissionCallback);
                                return;
                            }
                            Log.w(TAG, "location denied");
                            // Reached when the permission is already held.
                            showHomeScreen(activity);
                        }
                    });
                    // Returning here keeps code 9 out of the generic handling below.
                    return;
                case 113:
                    Log.w(TAG, "not connected error");
                    return;
            }

            // The HTML is built from title and detail, and a null part is left empty. For example,
            // title "Oops" with no detail gives
            // <html><head><title>Oops</title></head><body></body></html>.
            if (siteError instanceof JsonParseError && siteError.code == 114) {
                Log.w(TAG, "template for error");
                Intent intent = new Intent(activity, ErrorActivity.class);
                intent.putExtra("LayoutResource", R.layout.activity_error);
                if (siteError.title != null) {
                    intent.putExtra("error_title", siteError.title);
                }
                StringBuilder html = new StringBuilder("<html><head><title>");
                if (siteError.title != null) {
                    html.append(siteError.title);
                }
                html.append("</title></head><body>");
                if (siteError.getDetail() != null) {
                    html.append(siteError.getDetail());
                }
                intent.putExtra("error_html", html.append("</body></html>").toString());
                // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_CLEAR_TASK
                intent.setFlags(67141632);
                activity.startActivity(intent);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No dialog is shown while a hello request is in flight.
                        if (!HelloRequest.requestInFlight) {
                            String title = siteError.title;
                            // An empty title or detail falls back to the
                            // connection-not-established strings.
                            if (TextUtils.isEmpty(title))
                                title = SplashFragment.this.getString(R.string.error_connection_not_established);

                            AlertDialog alertDialog = Dialogs.createDialog((ModuleActivity) SplashFragment.this.getActivity(),
                                    title, TextUtils.isEmpty(siteError.getDetail()) ?
                                            SplashFragment.this.getString(R.string.error_connection_not_established_detail)
                                            : siteError.getDetail());

                            // Retry only resends hello when retryPending is set, that is, after an
                            // onPause.
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, SplashFragment.this.getString(R.string.common_retry), new RetryClickListener(SplashFragment.this));
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, SplashFragment.this.getString(android.R.string.cancel), new DialogConfirmListener(SplashFragment.this, alertDialog));
                            AppExtensionsKt.showSafely(alertDialog);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only if the activity exists, isVisible() holds and retryPending is set. Clearing the flag makes
     * a second tap do nothing.
     */
    public void retryLoad(DialogInterface dialogInterface) {
        // The dialog is dismissed whether or not the retry goes ahead.
        AppExtensionsKt.dismissSafely(dialogInterface);
        if (getActivity() != null && isVisible() && retryPending) {
            new HelloTask(this).execute(new Void[0]);
            retryPending = false;
            Log.e(TAG, "retry");
        }
    }

    /**
     * If services are off or the permission is missing, LocationPermissionTask runs on the UI
     * thread. Otherwise, this fragment is registered with LocationProvider for fixes.
     */
    public void requestLocationUpdates() {
        final ModuleActivity moduleActivity = (ModuleActivity) getActivity();
        if (moduleActivity != null && !moduleActivity.isFinishing()) {
            if (!LocationUpdates.isLocationEnabled(moduleActivity) || !LocationUpdates.hasPermission(moduleActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                getActivity().runOnUiThread(new LocationPermissionTask(this, moduleActivity));
            } else {
                LocationProvider.getInstance().requestLocationUpdates(moduleActivity, this);
            }
        }
    }

    /**
     * Services off sends hello without location through loadHome. A fix saves site info and sends
     * hello with it. A null fix registers for updates and, when geolocation is required and no
     * location is available, prompts the user.
     */
    public void onLocationReady(Location location) {
        ModuleActivity moduleActivity = (ModuleActivity) getActivity();
        if (moduleActivity != null && !moduleActivity.isFinishing()) {
            if (!LocationUpdates.isLocationEnabled(moduleActivity)) {
                loadHome(moduleActivity);
            } else if (location != null) {
                SiteConfig.saveSiteInfo();
                // The HelloTask runs against the application's current activity, which may differ
                // from this fragment's.
                new HelloTask(TordelorApplication.instance.currentActivity, LocationProvider.buildLocationParams(location)).execute(new Void[0]);
            } else {
                LocationProvider.getInstance().requestLocationUpdates(getActivity(), this);

                // A null preferences object counts as geolocation not required, so no prompt is
                // shown.
                if (AppPreferences.getPreferences() != null && AppPreferences.getPreferences().getBoolean("AppRequiresGeolocation", false) && !LocationProvider.getInstance().isLocationAvailable()) {
                    LocationProvider.getInstance().promptForLocation();
                }
            }
        }

    }


    /**
     * Every permission request in this package reports its result to this callback.
     */
    public LocationCallback permissionCallback = new LocationCallback() {
        @Override
        public void onPermissionDenied() {
            Log.w(TAG, "user refused location permission");
            final ModuleActivity moduleActivity = (ModuleActivity) SplashFragment.this.getActivity();
            if (moduleActivity != null && !moduleActivity.isFinishing())
                if (moduleActivity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    final ModuleActivity activity = moduleActivity;
                    Dialogs.showLocationPermissionDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppExtensionsKt.dismissSafely(dialog);
                            LocationUpdates.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, SplashFragment.this.permissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.putBoolean("locationPermissionsRefused", true);
                            AppExtensionsKt.dismissSafely(dialog);
                            loadHome(moduleActivity);
                        }
                    });
                } else {
                    // With no rationale due, the refusal is stored at once.
                    AppPreferences.putBoolean("locationPermissionsRefused", true);
                    loadHome(moduleActivity);
                    // loadHome sends hello without location while showHomeScreen navigates now;
                    // the splashBackground tag stops any later showHomeScreen from navigating a
                    // second time.
                    showHomeScreen(moduleActivity);
                }
        }

        @Override
        public void onPermissionGranted() {
            // Clearing the stored refusal lets later checks prompt again. onLocationReady(null)
            // then registers for updates, or loads home if services are off.
            AppPreferences.putBoolean("locationPermissionsRefused", false);
            onLocationReady(null);
        }
    };
}
