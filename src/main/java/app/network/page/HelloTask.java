/*
 * Runs the hello request on a background thread and then fills in missing site data and starts
 * follow-up requests. doInBackground refuses to start while the activity is gone or another hello
 * is in flight, runs the request synchronously through HttpHelper, and hands the response to
 * HelloRequest.handleResponse. Each cancel(true) path makes AsyncTask skip onPostExecute, so the
 * follow-up work runs only after a handled response. Registered devices restore cached hashes and
 * refetch any missing theme, menus and navigation; unregistered ones fetch site config, site list,
 * navigation and push registration.
 */
package app.network.page;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import app.dialogs.LocationUpdates;
import app.error.AppError;
import app.preferences.AppPreferences;
import app.site.ReportingClient;
import app.site.SiteConfig;
import app.site.ThemeConfig;
import app.splash.LocationHelloTask;
import app.splash.SplashFragment;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class HelloTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static: only the three-argument constructor assigns it, and the others leave the earlier
     * value, so later tasks keep sending the last params given.
     */
    public static Map<String,List<String>> extraParams;
    /**
     * Written on the background thread and read in onPostExecute.
     */
    public Response response;
    public HelloRequest helloRequest = new HelloRequest();

    public static final String logTag = HelloTask.class.getSimpleName();
    /**
     * Static and overwritten by every constructor, so it always points at the activity of the most
     * recently created task.
     */
    public static WeakReference<androidx.appcompat.app.AppCompatActivity> activityRef;

    public HelloTask(SplashFragment splashFragment) {
        // Registers the fragment so parse errors from HelloRequest.handleResponse reach it through
        // onChanged.
        SiteConfig.changeListeners.add(splashFragment);
        activityRef = new WeakReference<>((androidx.appcompat.app.AppCompatActivity) splashFragment.getActivity());
    }

    public HelloTask(androidx.appcompat.app.AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public HelloTask(androidx.appcompat.app.AppCompatActivity activity, Map<String,List<String>> params) {
        extraParams = params;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... unused) {
        String activityName = logTag;
        androidx.appcompat.app.AppCompatActivity activity = activityRef.get();
        // A vanished activity or a hello already in flight cancels this task before any network
        // call.
        if(activity == null || HelloRequest.requestInFlight) {
            Log.e(activityName, "hello cancelled");
            this.cancel(true);
            return null;
        }
        HelloRequest.requestInFlight = true;
        if(null != extraParams) {
            helloRequest.params.setParams(extraParams);
        }
        // handleResponse's error branch and getCurrentFragment read this context.
        helloRequest.contextRef = new WeakReference<>(activity);
        // A synchronous call; a null result means no response was obtained.
        response = HttpHelper.execute(activity, helloRequest.getRequestKey());
        // Gateway timeouts clear the flag and cancel without being handled here.
        if(response != null && PageInterceptor.isGatewayTimeout(response)) {
            HelloRequest.requestInFlight = false;
            cancel(true);
            return null;
        }
        if(response == null) {
            Log.e(activityName, "hello cancelled");
            TordelorApplication application = TordelorApplication.instance;
            // The error dialog is shown only when the app reports being online; helloFailed is set
            // either way.
            if(application.isOnline()) {
                AppError.showError(activity);
            }
            HelloRequest.helloFailed = true;
            HelloRequest.requestInFlight = false;
            this.cancel(true);
        } else {
            HelloRequest.helloFailed = false;
            // A false result cancels the task, so onPostExecute is skipped even though a response
            // was received.
            if (!helloRequest.handleResponse(response)) {
                HelloRequest.requestInFlight = false;
                this.cancel(true);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if(response != null) {
            TordelorApplication.initialized = true;
            // Get, or read from disk, or create (async) missing data members
            if(AppPreferences.isRegistered()) {
                if (SiteConfig.deployHash == null) {
                    if (AppPreferences.isRegistered() && SiteConfig.deployHash == null) {
                        String lastKnownHash = SiteConfig.getSavedString("LastKnownDeployHash", null);
                        if (lastKnownHash != null) {
                            SiteConfig.deployHash = lastKnownHash;
                        }
                    }
                }
                if (SiteConfig.stateHash == null) SiteConfig.getStateHash();
                if (SiteConfig.siteConfigApiHash == null) {
                    SiteConfig.getSiteConfigApiHash();
                    SiteConfig.getTheme();
                    SiteConfig.getSiteHomeHasNavigation();
                    SiteConfig.getNavigationGroupLinks();
                }
                if(SiteConfig.navigationMenu == null) SiteConfig.getNavigationMenu();
                if(SiteConfig.userMenu == null) SiteConfig.getUserMenu();
                if(SiteConfig.unreadMessageCount == null) SiteConfig.getUnreadMessageCount();
                if(SiteConfig.messagingModuleId == null) SiteConfig.getMessagingModuleId();
            } else {
                if (SiteConfig.siteTheme == null) SiteConfig.getTheme();
                if (SiteConfig.siteHomeHasNavigation == null) SiteConfig.getSiteHomeHasNavigation();
                if (SiteConfig.navigationGroupLinks == null) SiteConfig.getNavigationGroupLinks();
            }
            // apply any changes to visual identity
            androidx.appcompat.app.AppCompatActivity activity = activityRef.get();
            if (activity instanceof SiteConfig.MenuListener) {
                SiteConfig.addMenuListener((SiteConfig.MenuListener) activity);
            }
            if(activity instanceof ThemeConfig.ThemeListener) {
                ThemeConfig.applyTheme( (ThemeConfig.ThemeListener) activity);
            }
            // Unregistered devices fetch site config, site list, navigation and push registration;
            // extraParams is applied to the first three but not to push registration.
            if (!AppPreferences.isRegistered()) {
                ServerRequest siteInfoRequest = new SiteConfigRequest();
                ServerRequest siteListLoader = new SiteListLoader();
                NavigationRequest navigationRequest = new NavigationRequest();
                PushRegistrationRequest pushRegistration = new PushRegistrationRequest(TordelorApplication.instance, "register");
                if(null != extraParams) {
                    siteListLoader.params.setParams(extraParams);
                    siteInfoRequest.params.setParams(extraParams);
                    navigationRequest.params.setParams(extraParams);
                }
                siteListLoader.fetch();
                siteInfoRequest.fetch();
                navigationRequest.fetch();
                pushRegistration.fetch();
                HelloRequest.requestInFlight = false;
            } else {
                // Registered devices refetch site config when any of theme, home navigation flag
                // or group links is still null, fetch each missing menu separately, and always
                // send push registration.
                if (SiteConfig.getTheme() == null
                        || SiteConfig.getSiteHomeHasNavigation() == null
                        || SiteConfig.getNavigationGroupLinks() == null
                ) {
                    ServerRequest siteInfoRequest = new SiteConfigRequest();
                    siteInfoRequest.fetch();
                }
                if(SiteConfig.getNavigationMenu() == null) {
                    MenusRequest menusRequest = new MenusRequest("navigation");
                    menusRequest.fetch();
                }
                if(SiteConfig.getUserMenu() == null) {
                    MenusRequest menusRequest = new MenusRequest("user");
                    menusRequest.fetch();
                }
                new PushRegistrationRequest(TordelorApplication.instance, "register").fetch();
            }
            Fragment fragment = helloRequest.getCurrentFragment();
            // When the splash fragment is showing and its activity is not finishing, a
            // LocationHelloTask is posted to that activity's UI thread.
            if(fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {
                SplashFragment splashFragment = (SplashFragment) fragment;
                ModuleActivity moduleActivity = (ModuleActivity) splashFragment.getActivity();
                if(moduleActivity != null && !moduleActivity.isFinishing()) {
                    moduleActivity.runOnUiThread(new LocationHelloTask(splashFragment, moduleActivity));
                }
            }
            // Start tracking location if server is requiring it and location manager is not running
            boolean locationRequired = AppPreferences.getPreferences() != null && AppPreferences.getPreferences().getBoolean("AppRequiresGeolocation", false);
            if(locationRequired && !ReportingClient.getTracker().isRunning() &&
                    LocationUpdates.hasPermission(TordelorApplication.instance, "android.permission.ACCESS_FINE_LOCATION")
            ) {
                ReportingClient.getTracker().start();
            }
            // State listeners are notified last, after every follow-up request has been started.
            TordelorApplication.instance.stateListeners.publish(kotlin.Unit.INSTANCE);
        }
    }
}
