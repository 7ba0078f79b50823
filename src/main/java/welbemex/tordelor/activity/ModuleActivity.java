package welbemex.tordelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import edu.ksom.webmobile.R;

import app.activity.ApplyPageTitleTask;
import app.activity.HostActivity;
import app.activity.TordelorBaseActivity;
import app.activity.ModuleLoginSetup;
import app.activity.ObserveLoadHandler;
import app.activity.ResetTitleTask;
import app.activity.ResetToolbarTask;
import app.preferences.AppPreferences;
import app.renvitro.RenviTroFactory;
import app.dependencies.DependenciesHolder;
import app.dependencies.EntryPointDependencies;
import app.dialogs.KgoLoginUtils;
import app.extensions.NavigationTarget;
import app.renvitro.RenviTroCreator;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroImpl;
import app.navigation2.LoginCallback;
import app.navigation2.PageLoader;
import app.navigation2.UrlNavigator;
import app.menu.MenuModel;
import app.network.page.PageOptions;
import app.network.page.HelloRequest;
import app.network.page.HttpHelper;
import app.network.page.LoginCallbackHandler;
import app.network.page.OutboundLinkRequest;
import app.network.page.PageInterceptor;
import app.site.SiteConfig;
import app.site.ThemeConfig;
import app.snackbar2.BusySnackbar;
import app.splash.BaseModuleFragment;
import app.splash.SnackbarDismissAction;
import app.splash.KgoWebFragment;
import app.splash.LoginFragment;
import app.splash.SnackbarDialogFragment;
import app.splash.SplashFragment;
import app.splash.WebViewPredicate;
import app.utils.AppExtensionsKt;
import app.web.KgouiChromeClient;
import app.webbridge.handlers.JavaScriptCallbackListener;
import app.webbridge.handlers.JavaScriptCallbackPayload;
import app.webbridge.handlers.WebBridgeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbemex.tordelor.application.TordelorApplication;

/**
 * Hosts module pages as fragments in R.id.content_frame. It routes activity results by request
 * code and walks the back stack on BACK. refreshReceiver is registered only between onResume and
 * onPause.
 */
public class ModuleActivity extends HostActivity implements LoginCallbackHandler.LoginListener, JavaScriptCallbackListener {

    /***********************************************************************************************
     * Class Fields
     **********************************************************************************************/

    public static final String TAG = ModuleActivity.class.getSimpleName();

    /**
     * App dependencies, provided by DependenciesHolder.
     */
    public final EntryPointDependencies tordelorAppState;

    /**
     * A map of request codes and handlers. When a handler requests data, it provides a
     * request code - this will be used later when results are ready to be returned.
     */
    public SparseArray<WebBridgeHandler> pendingResults;

    public Bundle savedState;

    /**
     * A snackbar to indicate that a new version of the content is available.
     */
    public Snackbar reloadSnackbar;

    /**
     * Set when a new intent arrives, so that onResume loads its URL.
     */
    public boolean needsRefresh = false;

    /**
     * Items that are dismissed when the activity pauses.
     */
    public final ArrayList<androidx.appcompat.app.AlertDialog> pendingRequests = new ArrayList<>();

    /**
     * Invalidates the options menu.
     */
    public final Runnable invalidateMenuTask = new Runnable() {
        @Override
        public void run() {
            ModuleActivity.this.supportInvalidateOptionsMenu();
        }
    };

    /**
     * Shows the reload snackbar when updated page content has been received.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored, and the snackbar is not shown.
            if (intent.getExtras() != null) {
                final PageOptions options = (PageOptions) intent.getExtras().get("PageOptions");
                final String[] content = (String[]) intent.getExtras().get("PageContent");
                setLoaderVisible(false);
                BaseTransientBottomBar bar = reloadSnackbar;
                bar.setDuration(5000);
                View snackbarView = bar.getView();
                snackbarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.updateScreenColor));
                Snackbar snackbar = reloadSnackbar;
                View.OnClickListener reloadListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Only content[0], the URL of the updated page, is examined. The whole
                            // array is passed on to applyUpdate.
                            if (content != null && content[0] != null) {
                                String contentUrl = content[0];
                                // RenviTroImpl is built directly here, so this guard repeats
                                // RenviTroCreator.create's precondition. It throws while init() has
                                // not set the app and base URLs.
                                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                    throw new Exception("RenviTroCreator.init() must be called before calling create()");
                                }
                                RenviTroImpl contentRenviTro = contentUrl == null ? null
                                        : new RenviTroImpl(contentUrl, RenviTroCreator.getAppUrl,
                                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                                if (contentRenviTro != null) {
                                    String contentModule = contentRenviTro.getModule();
                                    String currentTag = currentFragment().getTag();
                                    // Only reload if the update belongs to the page on screen
                                    if (currentTag != null && currentTag.equals(contentModule)) {
                                        PageInterceptor.updatePage(ModuleActivity.this, content, options);
                                    }
                                }
                            }
                        } catch (Throwable thrown) {
                            // onClick cannot declare checked exceptions, so the Throwable is
                            // rethrown unchanged.
                            throw sneakyThrow(thrown);
                        }
                    }
                };
                // The click listener captures this broadcast's content and options, so a reload
                // applies exactly the update that was announced.
                snackbar.setAction(snackbar.getContext().getText(R.string.reload), reloadListener);
                reloadSnackbar.show();
            }
        }
    };

    /***********************************************************************************************
     * Class Initialization
     **********************************************************************************************/

    public ModuleActivity() {
        // Initialize the app state from the DI holder.
        tordelorAppState = DependenciesHolder.INSTANCE.getDependencies(TordelorApplication.instance);
    }

    /***********************************************************************************************
     * Public Methods
     **********************************************************************************************/

    /**
     * Builds and returns an Intent configured to launch the Activity with the specified URL.
     * @param context An Android Context.
     * @param url A URL to another module in the app.
     * @return An Intent.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, ModuleActivity.class);
        // onNewIntent and onResume read this URL back under the same "url" key.
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Receive a JavaScript data packet and forward it to the JS handler as a string.
     * @param payload The JS payload to be evaluated by the JS Engine.
     */
    @Override
    public void onPayload(JavaScriptCallbackPayload payload) {
        String result = payload.toScript();
        // The null callback discards whatever the script returns.
        currentFragment().webView.evaluateJavascript(result, null);
    }

    /**
     * Launch an Intent so the user can choose another Activity or application to handle some content.
     * @param intent An Intent that specifies content to be handled.
     * @param handler The handler that launched the Intent.
     * @param requestCode The request code where the Intent should be launched for.
     */
    @Override
    public void launchIntent(Intent intent, WebBridgeHandler handler, int requestCode) {
        // If this is the first Intent being fired by a handler, lazy init the pending results.
        if(pendingResults == null) {
            // Created lazily, and set back to null in onDestroy.
            pendingResults = new SparseArray<>();
        }
        // If additional handlers are launching Intents, record their requests/request codes.
        pendingResults.put(requestCode, handler);
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(67141632);
        // A request code of 0 needs no result.
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onResult(final String url, boolean isModal) {
        // Callers may be on any thread, so all work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(ModuleActivity.this, R.string.generic_error_description,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        RenviTroImpl theUrl = url == null ? null
                                : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                                        RenviTroCreator.getApplicationId);
                        if (theUrl == null) {
                            Toast.makeText(ModuleActivity.this, R.string.generic_error_description,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Show the in-progress loader.
                    setLoaderVisible(true);
                    // Get the provided url.
                    MutableRenviTro currUrl = null;
                    // Falls back to SiteConfig.homeUrl when url is empty or cannot be parsed. When
                    // homeUrl is also null, no request is made.
                    if (!TextUtils.isEmpty(url) && RenviTroCreator.create(url) != null) {
                        currUrl = RenviTroCreator.create(url);
                    }
                    // Otherwise, load the home URL.
                    else {
                        String homeUrl = SiteConfig.homeUrl;
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        if (homeUrl != null) {
                            currUrl = new RenviTroImpl(homeUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                                    RenviTroCreator.getApplicationId);
                        }
                    }
                    // Make the request to check for login paths.
                    if (currUrl != null) {
                        String moduleId = currUrl.getModule();
                        // The module id is checked for login paths first. LoginCallback receives
                        // the full URL.
                        HttpHelper.enqueue(moduleId, new LoginCallback(ModuleActivity.this, currUrl));
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });
    }

    /**
     * Opens url after a login step. A null URL goes home. isNavigationBlocked is held true for the
     * duration, and isPendingRestart and the loader are cleared at the end.
     */
    public void loadUrl(String url) {
        try {
            UrlNavigator.isNavigationBlocked = true;
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }
            RenviTroImpl kurogourl = url == null ? null
                    : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                            RenviTroCreator.getApplicationId);
            if (kurogourl != null) {
                MutableRenviTro theUrl = UrlNavigator.createNavigationUrl(kurogourl);
                String loginParam = kurogourl.getStringValue("_kgologin_authority");

                BaseModuleFragment fragment = currentFragment();

                if (theUrl != null) {
                    ((RenviTroImpl) theUrl).getName();
                    // A parsed navigation URL is opened only from a LoginFragment.
                    if (fragment instanceof LoginFragment && fragment.getActivity() instanceof ModuleActivity) {
                        UrlNavigator.navigateTo(this, theUrl);
                    }
                } else if (SiteConfig.authority != null && SiteConfig.authority.equals(loginParam)
                        && SiteConfig.authFailedUrl != null) {
                    UrlNavigator.restartModuleActivityFromLogin(this, SiteConfig.authFailedUrl);
                }
                getToolbar().setTag(R.id.loginLoader, null);
                UrlNavigator.isPendingRestart = false;
            } else {
                UrlNavigator.navigateHome(this);
            }
            UrlNavigator.isNavigationBlocked = false;
            UrlNavigator.isPendingRestart = false;
            setLoaderVisible(false);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Query whether an Intent is associated with a particular request code.
     * @param requestCode Some integer greater than or equal to 0.
     * @return True if there is a registered handler for the request code; false otherwise.
     */
    public boolean hasPendingResult(int requestCode) {
        // indexOfKey returns a negative value for an absent key.
        return (pendingResults != null && pendingResults.size() > 0 && pendingResults.indexOfKey(requestCode) >= 0);
    }

    /**
     * Called when user clicks on menu items. This function will route the user
     * to the appropriate fragment and load its page.
     * @param view A View that was clicked / tapped.
     */
    @Override
    public void menuClick(View view) {
        try {
            MutableRenviTro viewTag = getMenuTagRenviTro(view);

            // check first if the menu item is available in cache
            if (!(TordelorApplication.isNetworkConnected(this))) {
                String url = viewTag.getModule();
                boolean out = false;
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw new Exception("RenviTroCreator.init() must be called before calling create()");
                }
                RenviTroImpl currUrl = url == null ? null
                        : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                                RenviTroCreator.getApplicationId);
                // While offline, an uncached module stops the click with a toast. A cached one
                // first posts a CONNECTIVITY_CHANGE intent, but only when the current activity is
                // a TordelorBaseActivity, and then proceeds.
                if (currUrl != null && !HttpHelper.isCached(currUrl.getModule())) {
                    out = true;
                    Log.w(ModuleActivity.TAG, "Menu item not in cache, error toast");
                    Toast.makeText(ModuleActivity.this, R.string.error_connection_not_established_detail,
                            Toast.LENGTH_SHORT).show();
                } else {
                    androidx.appcompat.app.AppCompatActivity currentActivity = TordelorApplication.instance.currentActivity;
                    if (currentActivity instanceof TordelorBaseActivity) {
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
                    }
                }
                if (out) return;
            }

            // Fetch the current fragment from the FragmentManager
            BaseModuleFragment currFragment = currentFragment();

            // checks if current url from view is different from the url being navigated
            if (!UrlNavigator.isSameUrl(this, viewTag)) {

                // Checks if the url link is from the local site and if it doesn't exist
                if (SiteConfig.isSameSite(viewTag.getModule()) && RenviTroFactory.findLinkTarget(viewTag) == null) {

                    // A same-site URL that RenviTroFactory cannot resolve goes home, unless the home
                    // page is already showing.
                    if (!(currFragment instanceof KgoWebFragment) || !((KgoWebFragment) currFragment).isHomePage()) {
                        UrlNavigator.navigateHome(this);
                    }
                }

                // Pop back to the home page, then open the selected page
                else if (currFragment != null) {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    AppExtensionsKt.popBackStackWithArgs(supportFragmentManager,
                            new NavigationTarget.Immediate(SiteConfig.homeUrl));
                    PageLoader.openPage(this, viewTag);
                }

                // Navigate to the selected side navigation menu item
                else {
                    // Reached only when no fragment is showing. The third argument is false for
                    // items whose subtitle is "external".
                    UrlNavigator.loadUrl(this, viewTag, !"external".equals(viewTag.getSubtitle()));
                }
            }

            // The preference is cached in AppPreferences.externalLinkAnalytics only when it parses
            // as true. A false or missing value is read again on every click. Boolean.valueOf
            // treats null and "" as false.
            if (AppPreferences.externalLinkAnalytics == null) {
                String stat = AppPreferences.get("SupportsExternalLinkAnalytics", null);
                if (stat == null) {
                    stat = "";
                }
                if (Boolean.valueOf(stat)) {
                    AppPreferences.externalLinkAnalytics = stat;
                }
            }
            if (Boolean.valueOf(AppPreferences.externalLinkAnalytics)) {
                // check if this is external link
                boolean is_external = false;
                Fragment currentFragment = currentFragment();
                // A menu item counts as external when it is hidden or its subtitle is "external".
                if (viewTag.isHidden()) {
                    is_external = true;
                }
                if ("external".equals(viewTag.getSubtitle())) {
                    is_external = true;
                }
                if (is_external) {
                    OutboundLinkRequest request = new OutboundLinkRequest();
                    String currUrl = currentFragment.getTag();
                    if (currUrl != null) {
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        RenviTroImpl currentUrl = new RenviTroImpl(currUrl, RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                        // An outbound link is posted only when the current page is not external
                        // and PageOptions.parse yields both a module and a command.
                        if (!"external".equals(currentUrl.getSubtitle())) {
                            String postingUrl = currentUrl.getModule();
                            PageOptions options = PageOptions.parse(currentUrl.getModule());
                            if (options != null && options.module != null && options.command != null) {
                                request.addParam("module", Collections.singletonList(options.module));
                                request.addParam("command", Collections.singletonList(options.command));
                                request.addParam("url", Collections.singletonList(viewTag.getModule()));

                                // populate title/subtitle text
                                TextView titleTextView = view.findViewById(R.id.navmenuItemTitle);
                                TextView subtitleTextView = view.findViewById(R.id.navmenuItemSubtitle);

                                String textString = null;
                                // The "text" value is the title, the subtitle, or both joined by
                                // one space. For example, "Library" and "Hours" give "Library
                                // Hours". It is omitted when both are empty.
                                if (titleTextView != null && !titleTextView.getText().toString().isEmpty()) {
                                    textString = titleTextView.getText().toString();
                                }
                                if (subtitleTextView != null && !subtitleTextView.getText().toString().isEmpty()) {
                                    textString = textString == null ? subtitleTextView.getText().toString()
                                            : textString + " " + subtitleTextView.getText().toString();
                                }
                                if (textString != null && !textString.isEmpty()) {
                                    request.addParam("text", Collections.singletonList(textString));
                                }
                                request.addParam("area", Collections.singletonList("navmenu"));

                                // post outbound request
                                request.fetch();
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Dismiss everything that was registered in pendingRequests, then clear it.
     */
    public void cancelPendingRequests() {
        // Null entries are skipped, and the list is emptied either way. onPause calls this.
        for (androidx.appcompat.app.AlertDialog request : pendingRequests) {
            if (request != null) {
                AppExtensionsKt.dismissIfShowing(request);
            }
        }
        pendingRequests.clear();
    }

    /**
     * Update the navigation menu by invalidating the Menu and applying new data.
     * @param menu A MenuModel that may contain changes to be rendered in the App.
     */
    @Override
    public void navigationMenuUpdate(MenuModel menu) {
        // A null menu is ignored completely. The menu invalidation is posted to the UI thread.
        if (menu != null) {
            super.navigationMenuUpdate(menu);
            runOnUiThread(invalidateMenuTask);
        }
    }

    /**
     * Update the user menu by invalidating the Menu and applying new data.
     * @param menu A MenuModel that may contain changes to be rendered in the App.
     */
    @Override
    public void userMenuUpdate(MenuModel menu) {
        if (menu != null) {
            super.userMenuUpdate(menu);
            runOnUiThread(invalidateMenuTask);
        }
    }

    /**
     * Retrieve the fragment that is currently being displayed.
     * @return A BaseModuleFragment instance, which may be a KgoWebFragment instance.
     */
    public BaseModuleFragment currentFragment() {
        BaseModuleFragment fragment = null;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.content_frame);
        // While the splash fragment is shown, the result is always null, and callers must handle
        // that.
        if (f instanceof SplashFragment) {
            // fragment should always return null in splash screen
        } else if (f != null && (f.isResumed() || f.isAdded())) {
            fragment = (BaseModuleFragment) f;
        } else {
            // The fallback is the first BaseModuleFragment in Q() that passes the same check. The
            // result is null when none does.
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment allF: fragments) {
                if (allF instanceof BaseModuleFragment && (allF.isResumed() || allF.isAdded())) {
                    fragment = (BaseModuleFragment) allF;
                    break;
                }
            }
        }
        return fragment;
    }


    /*
     * Routes activity results by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request codes 30, 111 (as a result code), 45, 21 and 512 are handled before the
            // generic handler lookup at the end. Their order matters: code 45 falls through to
            // that generic branch whenever a fragment exists.
            super.onActivityResult(requestCode, resultCode, data);

            // Result of the login screen.
            boolean isLoginCallback = requestCode == 30;

            // For request code 30, isPendingRestart is always cleared. Only RESULT_CANCELED goes
            // on to the handling below; any other result code returns immediately.
            if (isLoginCallback) {
                UrlNavigator.isPendingRestart = false; // Allow restart
                if (resultCode != RESULT_CANCELED) {
                    return;
                }

                if (data != null && data.getExtras() != null) {
                    // A LoginActivity.TAG extra holds the URL to resume after login.
                    if (data.getExtras().containsKey(LoginActivity.TAG)) {
                        loadUrl(data.getExtras().getString(LoginActivity.TAG));
                        data.getExtras().getString(LoginActivity.TAG);
                        return;
                    }
                }

                // A non-null loginLoader tag on the toolbar, or N() returning 0, sends the user to
                // SiteConfig.authFailedUrl, or home when that is unset. Otherwise the user simply
                // goes home.
                boolean isLoginPending = toolbar.getTag(R.id.loginLoader) != null;
                boolean isFragmentNull = getSupportFragmentManager().getBackStackEntryCount() == 0;

                if (!(isLoginPending || isFragmentNull)) {
                    UrlNavigator.navigateHome(this);
                } else if (SiteConfig.authFailedUrl != null) {
                    String failedUrl = SiteConfig.authFailedUrl;
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                    }
                    RenviTroImpl lastUrl = failedUrl == null ? null
                            : new RenviTroImpl(failedUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                                    RenviTroCreator.getApplicationId);
                    if (lastUrl != null) {
                        PageLoader.openPage(this, lastUrl);
                        getToolbar().setTag(R.id.loginLoader, null);
                        UrlNavigator.isPendingRestart = false;
                    } else {
                        UrlNavigator.navigateHome(ModuleActivity.this);
                    }
                } else {
                    UrlNavigator.navigateHome(this);
                }
                return;
            }

            // A result code of 111 carries a "url" extra to open, so data must be non-null here.
            // An empty URL falls through to the request code checks below. The handler stored
            // under this request code is dropped without being called.
            if (resultCode == 111) {
                String newTabURL = data.getStringExtra("url");
                if (!TextUtils.isEmpty(newTabURL)) {
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                    }
                    RenviTroImpl newTabRenviTro = newTabURL == null ? null
                            : new RenviTroImpl(newTabURL, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                                    RenviTroCreator.getApplicationId);
                    if (newTabRenviTro != null) {
                        UrlNavigator.loadUrl(ModuleActivity.this, newTabRenviTro, !"external".equals(newTabRenviTro.getSubtitle()));
                    }
                    if (hasPendingResult(requestCode)) {
                        pendingResults.remove(requestCode);
                    }
                    return;
                }
            }

            // With code 45, only a missing fragment is handled here. Otherwise the result reaches
            // the generic handler branch.
            if (requestCode == 45 && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
                BaseModuleFragment fragment = currentFragment();
                if (fragment == null) {
                    UrlNavigator.navigateHome(this);
                    return;
                }
            }

            // The on-hold URL was stored on the toolbar's content_frame tag by startPageLoad. If
            // the user is already logged in, it is loaded. If not, LoginActivity is started with
            // that URL and the tag is cleared. A failed result reloads the URL through loadUrl,
            // which goes home when it is null.
            if (requestCode == 21) {

                boolean success = resultCode == RESULT_OK;
                // page "on hold" until this result arrives
                String onHoldPageToLoadAfterAuth = (String) toolbar.getTag(R.id.content_frame);

                if (success) {
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                    }
                    RenviTroImpl url = onHoldPageToLoadAfterAuth == null ? null
                            : new RenviTroImpl(onHoldPageToLoadAfterAuth, RenviTroCreator.getAppUrl,
                                    RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                    if (KgoLoginUtils.isLoggedIn(url)) {
                        // This constructor always shows the bottom loader.
                        new PageLoadTask(onHoldPageToLoadAfterAuth).execute(new ModuleActivity[]{this});
                    } else {
                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        loginIntent.putExtra(LoginActivity.TAG, onHoldPageToLoadAfterAuth);
                        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_CLEAR_TASK
                        loginIntent.setFlags(67141632);
                        startActivity(loginIntent);
                        toolbar.setTag(R.id.content_frame, null);
                    }
                }
                else {
                    loadUrl(onHoldPageToLoadAfterAuth);
                }
                return;
            }


            // File chooser result for the web chrome client.
            else if (requestCode == 512) {

                String tag_1 = KgouiChromeClient.TAG;

                if (resultCode == RESULT_OK) {

                    Uri result;
                    // When no data URI comes back, the capture went to the camera, so the URI
                    // prepared for the photo is used.
                    if (data == null || data.getData() == null) {
                        // If there is no data, then we may have taken a photo
                        result = KgouiChromeClient.cameraImageUri;
                    } else {
                        result = data.getData();
                    }
                    // send to chrome client where file was selected
                    if (KgouiChromeClient.filePathCallback != null) {
                        KgouiChromeClient.filePathCallback.onReceiveValue(new Uri[]{result});
                        // This is remembered so that a later cancel can resend the last selection.
                        KgouiChromeClient.pendingVideoUri = result;
                    }

                }
                else {

                    Log.w(tag_1, "user canceled capture");
                    // send the last selected value, which can be either java null, or a URI of length 1
                    if (KgouiChromeClient.filePathCallback != null) {
                        if (KgouiChromeClient.pendingVideoUri != null) {
                            Uri[] temp = {KgouiChromeClient.pendingVideoUri};
                            KgouiChromeClient.filePathCallback.onReceiveValue(temp);
                        }
                        else {
                            KgouiChromeClient.filePathCallback.onReceiveValue(null);
                        }
                    }
                }

                // object cleanup
                KgouiChromeClient.cameraImageUri = null;
                KgouiChromeClient.filePathCallback = null;
            }

            // For all other cases.
            else {
                // Pass the result to the handler that asked for it.
                if(hasPendingResult(requestCode)) {
                    // The handler is removed after it runs, so a repeated result for the same code
                    // finds nothing.
                    pendingResults.get(requestCode).onActivityResult(resultCode, data);
                    pendingResults.remove(requestCode);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Standard Android OnBackPressed method for responding to the user clicking on the device-
     * native BACK button. This implementation considers a number of special cases, such as when
     * a custom view is shown in full screen, when a page is still loading, and where the current
     * Fragment is a KgoWebFragment that may re-route the user to a different page.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer, true);
                return;
            }

            if (userMenuPopup != null && userMenuPopup.isShowing()) {
                super.onBackPressed();
                return;
            }

            FrameLayout fullscreenContainer = findViewById(R.id.customViewContainer);
            if (fullscreenContainer != null && fullscreenContainer.getVisibility() == View.VISIBLE) {
                hideCustomView();
                return;
            }

            BaseModuleFragment fragment = currentFragment();
            // There is no fragment loaded.
            if (null == fragment) {
                finish();
                return;
            }

            // Ignore back presses while a page is loading.
            if (isLoadingNow()) return;

            // Dismissing the reload snackbar does not consume the press; handling continues below.
            if (reloadSnackbar.isShown()) {
                reloadSnackbar.dismiss();
            }

            // Remove the topmost matching child view of the WebView, if there is one
            WebView webView = fragment.webView;
            List<View> childViews;
            // Only the last matching child view is removed, so each press removes one.
            if (webView != null && !(childViews = AppExtensionsKt.findDescendants(webView, WebViewPredicate.INSTANCE)).isEmpty()) {
                webView.removeView(childViews.get(childViews.size() - 1));
                return;
            }

            // Set before any navigation below. loadUrl clears it again on its normal path.
            UrlNavigator.isNavigationBlocked = true;
            if (fragment instanceof LoginFragment) {
                // A LoginFragment goes back by loading the "url" entry of its k_2 bundle. When k_2
                // is null, handling falls through to the checks below.
                Bundle last = fragment.getArguments();
                if (last != null) {
                    String lastUrl = last.getString("url");
                    loadUrl(lastUrl);
                    return;
                }
            }
            // While a restart is pending, BACK reloads the WebView's original URL instead of
            // navigating.
            if (UrlNavigator.isPendingRestart) {
                String pendingUrl = fragment.webView.getOriginalUrl();
                loadUrl(pendingUrl);
                return;
            }

            if (!(fragment instanceof KgoWebFragment)) {

                // Clear the toolbar title before the back transition
                toolbar.setTitle("");
                UrlNavigator.navigateBack(this);
                if (!TextUtils.isEmpty(fragment.webView.getTitle()) && getSupportActionBar() != null)
                getSupportActionBar().setTitle(fragment.webView.getTitle());
                return;
            }

            // This applies only when the activity was started with a LoginActivity.TAG extra. If
            // the current page's module equals the module of SiteConfig.authFailedUrl, the
            // activity finishes.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(LoginActivity.TAG)) {
                // leaving the login page finishes the activity
                MutableRenviTro currUrl = RenviTroCreator.create(fragment.getTag());
                MutableRenviTro loginUrl = RenviTroCreator.create(SiteConfig.authFailedUrl);
                boolean isLeaving = (currUrl != null && loginUrl != null) && TextUtils.equals(currUrl.getModule(), loginUrl.getModule());
                if (isLeaving) {
                    finish();
                    return;
                }
            }

            KgoWebFragment webFragment = (KgoWebFragment) fragment;

            // Going back from the home page finishes the activity
            if (webFragment.isHomePage()) {
                finish();
                return;
            }

            // backAction decides where BACK goes. A null or empty value means a plain
            // navigateBack. "module", "site", "none" and "current" are keywords. Any other value
            // is parsed as a URL and opened.
            String nextAction = webFragment.currentUrl;
            if (nextAction == null) {
                UrlNavigator.navigateBack(this);
                UrlNavigator.isNavigationBlocked = false;
                return;
            }

            if (nextAction.isEmpty()) {
                UrlNavigator.navigateBack(this);
            }

            else {
                switch (nextAction) {
                    case "module": {
                        String tag3 = UrlNavigator.TAG;
                        // The current fragment is looked up again, and this case goes home unless
                        // it is a KgoWebFragment.
                        BaseModuleFragment fragment2 = currentFragment();
                        if (!(fragment2 instanceof KgoWebFragment)) {
                            Log.w(tag3, "nav group home not found");
                            UrlNavigator.navigateHome(this);
                            break;
                        }

                        // Attempt to find the url of the current module.
                        MutableRenviTro url = UrlNavigator.getModuleUrl((KgoWebFragment) fragment2);

                        if (url == null) {
                            UrlNavigator.navigateHome(this);
                            Log.w(tag3, "nav group parent not found");
                            break;
                        }
                        // If the fragment manager already holds a fragment tagged with the module,
                        // navigateTo is used; otherwise navigateToUrl loads it afresh.
                        if (getSupportFragmentManager().findFragmentByTag(url.getModule()) != null) {
                            UrlNavigator.navigateTo(this, url);
                            url.getModule();
                        } else {
                            UrlNavigator.navigateWithParent(this, url);
                        }
                        break;
                    }
                    case "site":
                        UrlNavigator.navigateHome(this);
                        break;
                    case "none":
                        finish();
                        break;
                    case "current":
                        // Walk back through the back stack to the page to return to.
                        try {
                            // Up to four back stack fragments are read: the current one and
                            // previous indexes 0 to 2, plus index 3 when N() is at least 3. If the
                            // current page's URL has no back stack id, the third slot reuses the
                            // second previous fragment. Otherwise the window shifts back by one.
                            // Then: if the last and previous pages are both the same page, the
                            // stack pops to the third fragment. If neither is, it pops to the
                            // second. In the mixed case it pops to the previous one. The pop
                            // target then reloads its lastAccessedUrl; in the mixed case the
                            // previous fragment reloads instead. The explicit throws on a failed
                            // pop or a missing URL all land in the catch below.
                            FragmentManager fm = getSupportFragmentManager();
                            boolean detected = false;
                            if (fm.getBackStackEntryCount() < 1) {
                                UrlNavigator.navigateHome(this);
                                detected = true;
                            }
                            if (!detected) {
                                int backStackEntryCount = fm.getBackStackEntryCount();
                                // With N() equal to 1 nothing is popped or loaded here.
                                if (backStackEntryCount >= 2) {
                                    BaseModuleFragment lastFragment = currentFragment();
                                    BaseModuleFragment previousFragment = UrlNavigator.getPreviousFragment(this, 0);
                                    BaseModuleFragment secondPreviousFragment = UrlNavigator.getPreviousFragment(this, 1);
                                    BaseModuleFragment fragmentAtTwo = UrlNavigator.getPreviousFragment(this, 2);
                                    BaseModuleFragment thirdPreviousFragment = null;
                                    if (backStackEntryCount >= 3) {
                                        thirdPreviousFragment = UrlNavigator.getPreviousFragment(this, 3);
                                    }

                                    if (UrlNavigator.findBackStackId(this, RenviTroCreator.create(lastFragment.getTag())) == -1) {
                                        thirdPreviousFragment = secondPreviousFragment;
                                    } else {
                                        lastFragment = previousFragment;
                                        previousFragment = secondPreviousFragment;
                                        secondPreviousFragment = fragmentAtTwo;
                                    }
                                    boolean lastUrlSame = UrlNavigator.isSameUrl(lastFragment);
                                    int previousFragmentBackstack = previousFragment != null
                                            ? UrlNavigator.findBackStackId(this, RenviTroCreator.create(previousFragment.getTag())) : -1;
                                    int secondPreviousFragmentBackstack = secondPreviousFragment != null
                                            ? UrlNavigator.findBackStackId(this, RenviTroCreator.create(secondPreviousFragment.getTag())) : -1;
                                    int thirdPreviousFragmentBackstack = -1;
                                    if (thirdPreviousFragment != null) {
                                        thirdPreviousFragmentBackstack = UrlNavigator.findBackStackId(this, RenviTroCreator.create(thirdPreviousFragment.getTag()));
                                    }
                                    if (previousFragment != null) {
                                        boolean previousUrlSame = UrlNavigator.isSameUrl(previousFragment);
                                        if (lastUrlSame && previousUrlSame) {
                                            if (thirdPreviousFragment != null && thirdPreviousFragmentBackstack >= 0
                                                    && AppExtensionsKt.popBackStackWithArgs(fm, new NavigationTarget.Immediate(null, Integer.valueOf(thirdPreviousFragmentBackstack), null))) {
                                                MutableRenviTro urlToLoadAfterPop = RenviTroCreator.create(((KgoWebFragment) thirdPreviousFragment).pageUrl);
                                                if (urlToLoadAfterPop == null || urlToLoadAfterPop.getModule() == null) {
                                                    throw new Exception("Last accessed URL is null in third previous fragment.");
                                                }
                                                urlToLoadAfterPop.getModule();
                                                thirdPreviousFragment.onModuleEvent(urlToLoadAfterPop);
                                            } else {
                                                throw new Exception("Third previous fragment is null, or failed to pop backstack.");
                                            }
                                        } else if (!lastUrlSame && !previousUrlSame) {
                                            if (secondPreviousFragment == null || !fm.popBackStackImmediate(secondPreviousFragmentBackstack, 0)) {
                                                throw new Exception("Second previous fragment is null, or failed to pop backstack.");
                                            }
                                            MutableRenviTro urlToLoadAfterPop = RenviTroCreator.create(((KgoWebFragment) secondPreviousFragment).pageUrl);
                                            if (urlToLoadAfterPop == null || urlToLoadAfterPop.getModule() == null) {
                                                throw new Exception("Last accessed URL is null in second previous fragment.");
                                            }
                                            urlToLoadAfterPop.getModule();
                                            secondPreviousFragment.onModuleEvent(urlToLoadAfterPop);
                                        } else if (fm.popBackStackImmediate(previousFragmentBackstack, 0)) {
                                            String originalUrl = ((KgoWebFragment) secondPreviousFragment).fallbackUrl;
                                            previousFragment.onModuleEvent(null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.toString();
                            // Every failure in the "current" case goes home, including the
                            // explicit exceptions thrown above and a ClassCastException when a
                            // target is not a KgoWebFragment.
                            UrlNavigator.navigateHome(this);
                        }
                        break;
                    default: {
                        // The action is a URL to load.
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        RenviTroImpl actionUrl = new RenviTroImpl(nextAction, RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                        UrlNavigator.isLoading = true;
                        UrlNavigator.navigateTo(this, actionUrl);
                        break;
                    }
                }
            }

            // This is reached only when the switch finishes normally. The early returns above do
            // not pass through this line.
            UrlNavigator.isNavigationBlocked = false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /***********************************************************************************************
     * Lifecycle Management
     **********************************************************************************************/

    /**
     * Standard Android OnCreate method.
     * @param savedInstanceState A bundle of arguments to be read back in during a restart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Show the splash screen dialog, reusing one that is already attached.
        ObserveLoadHandler attachHandler = new ObserveLoadHandler(this);
        // Finding or creating the splash dialog is serialized on SnackbarDialogFragment.Companion.
        // The dialog is looked up by its tag so that one surviving recreation is reused, not
        // duplicated.
        synchronized (SnackbarDialogFragment.Companion) {
            Fragment found = null;
            for (Fragment candidate : getSupportFragmentManager().getFragments()) {
                if (TextUtils.equals(candidate.getTag(), "splash_screen_dialog")) {
                    found = candidate;
                    break;
                }
            }
            SnackbarDialogFragment dialog = null;
            if (found instanceof SnackbarDialogFragment) {
                dialog = (SnackbarDialogFragment) found;
            }
            if (dialog == null) {
                dialog = new SnackbarDialogFragment();
            }
            // When the dialog is not added, the dialog is shown with a dismiss action. Otherwise the handler
            // is told directly that the dialog is attached.
            if (!dialog.isAdded()) {
                dialog.setOnDismissCallback(new SnackbarDismissAction(attachHandler, dialog));
                dialog.show(getSupportFragmentManager(), "splash_screen_dialog");
            } else {
                attachHandler.invoke(dialog);
            }
        }
    }

    /**
     * Standard Android onDestroy method. Drops the pending result handlers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers are dropped. hasPendingResult accepts a null map and returns false, and
        // launchIntent creates a new map on its next call.
        pendingResults = null;
    }

    /**
     * Called when the Activity is re-launched with a new Intent. This method does not load the
     * URL. Instead it copies the new arguments into the current Intent and flags a refresh,
     * which onResume handles.
     * @param intent The new Intent.
     */
    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Bundle pendingArgs = intent.getExtras();
        // A deep link found in the intent overrides any "url" extra the intent already had.
        MutableRenviTro deepLinkURL = RenviTroCreator.createFromIntent(intent);

        // if pendingArgs is empty, and deep link exists, add it for future tracking
        if (pendingArgs == null || pendingArgs.isEmpty()) {
            // An intent with no extras and no deep link changes nothing and does not set
            // needsRefresh.
            if (deepLinkURL != null) {
                getIntent().putExtra("url", ((RenviTroImpl) deepLinkURL).getName());
            } else {
                return;
            }
        } else {
            if (deepLinkURL != null) {
                pendingArgs.putString("url", ((RenviTroImpl) deepLinkURL).getName());
            }
            // The new extras are merged into the current intent, because onResume reads them
            // through getIntent().
            getIntent().putExtras(pendingArgs);

            BaseModuleFragment currentFragment = currentFragment();
            if (pendingArgs.containsKey("url") && currentFragment != null) {
                // The bottom loader is shown only when there is a URL to load and a fragment to
                // show it in.
                showBottomLoader();
            }
        }
        needsRefresh = true;
    }

    /**
     * Standard Android OnPause method.
     * This method removes the broadcast receiver for content updates.
     */
    @Override
    public void onPause() {

        super.onPause();

        BaseModuleFragment currentFragment = currentFragment();

        // Pending requests are dismissed before the receiver is removed.
        cancelPendingRequests();
        if (currentFragment != null) currentFragment.onPause();

        // Unregister refreshReceiver from the local broadcast manager
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Standard Android onResume method, called when the Activity becomes the user-focused Task
     * in the backstack.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            String tag = ModuleActivity.TAG;
            hideBottomLoader();

            Intent origIntent = getIntent();
            RenviTroImpl newUrl = null;
            Bundle intentExtras;
            if (origIntent != null) {
                // If the Activity needs to respond to state information,
                // perform the following operations.
                Bundle userReOrig = getIntent().getExtras();
                // A non-empty "STATE" extra is consumed once. It is removed together with "url"
                // before anything loads, so a later resume does not repeat it. Any state other
                // than STATE_NOTIFICATION_RECEIVED only clears these extras, and resume continues
                // as usual.
                if (userReOrig != null && userReOrig.containsKey("STATE")) {
                    String state = userReOrig.getString("STATE");
                    if (state != null && !state.isEmpty()) {
                        // Remove the extras state before removing the URL
                        origIntent.removeExtra("STATE");

                        // This line removes the last loaded URL from the saved extra
                        origIntent.removeExtra("url");

                        setIntent(origIntent);

                        if (state.equals("STATE_NOTIFICATION_RECEIVED")) {

                            String newUrlString = userReOrig.getString("url");

                            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                throw new Exception("RenviTroCreator.init() must be called before calling create()");
                            }
                            if (newUrlString != null) {
                                newUrl = new RenviTroImpl(newUrlString, RenviTroCreator.getAppUrl,
                                        RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                            }

                            if (newUrl != null) {
                                Log.w(tag, "new intent url: " + newUrl.getModule());
                                UrlNavigator.loadUrl(this, newUrl, !"external".equals(newUrl.getSubtitle()));
                            }
                            // This path returns before refreshReceiver is registered below.
                            return;
                        }
                    }
                }
            }

            // Register refreshReceiver with the local broadcast manager. The filter has a single
            // action, BusySnackbar.TAG, so only that broadcast reaches refreshReceiver, and only
            // between onResume and onPause.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(BusySnackbar.TAG));

            Fragment fragment1 = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // No fragment in content_frame is treated the same as the splash screen.
            boolean isSplashFragment = fragment1 == null || SplashFragment.TAG.equals(fragment1.getTag());

            // Returning with a login extra or a refresh tag: only resume the WebView.
            if ((origIntent != null && origIntent.getExtras() != null && origIntent.getExtras().containsKey(LoginActivity.TAG))
                    || toolbar.getTag(R.string.refresh) != null) {
                Log.w(ModuleActivity.TAG, "onResume has extra, has tag, do not refresh after return");
                if (!isSplashFragment) {
                    BaseModuleFragment moduleFragment = (BaseModuleFragment) fragment1;
                    WebView webView = moduleFragment.webView;
                    if (webView != null) {
                        webView.resumeTimers();
                        moduleFragment.webView.onResume();
                    }
                }

                return;
            }

            else if (isSplashFragment) {
                if (getSupportActionBar() != null) getSupportActionBar().hide();
                if (!TordelorApplication.instance.isOnline()) {
                    // If no network is present
                    TordelorBaseActivity.networkErrorAtLaunch(this);
                    Log.e(ModuleActivity.TAG, "no network");
                } else if (HelloRequest.helloFailed) {
                    // hello failed, try again
                    UrlNavigator.showSplashFragment(this, true);
                }
                return;
            }

            fragment1.onResume();

            // A URL left on the toolbar's content_frame tag by startPageLoad takes precedence. The
            // tag and needsRefresh are cleared, and no URL from the intent is loaded.
            if (toolbar.getTag(R.id.content_frame) != null) {
                toolbar.setTag(R.id.content_frame, null);
                needsRefresh = false;
                Log.w(ModuleActivity.TAG, "reset tag to null");
                return;
            }

            // Load the URL delivered by a new intent.
            if (needsRefresh) {
                needsRefresh = false;
                if (UrlNavigator.isPendingRestart) {
                    UrlNavigator.isPendingRestart = false;
                }

                // The "url" extra was stored by onNewIntent, which also set needsRefresh.
                if (origIntent != null && (intentExtras = origIntent.getExtras()).containsKey("url")) {
                    if (getSupportActionBar() != null) getSupportActionBar().hide();
                    String newUrlString = intentExtras.getString("url", null);
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                    }
                    if (newUrlString != null) {
                        newUrl = new RenviTroImpl(newUrlString, RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                    }
                    if (newUrl != null) {
                        Log.w(ModuleActivity.TAG, "new intent url: " + newUrl.getModule());
                        UrlNavigator.loadUrl(this, newUrl, !"external".equals(newUrl.getSubtitle()));
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /***********************************************************************************************
     * ModuleActivity WebChromeClient Methods
     **********************************************************************************************/

    public boolean hideCustomView() {
        FrameLayout fullscreenContainer = findViewById(R.id.customViewContainer);
        // Anything other than GONE counts as shown, including INVISIBLE. Returns true only when
        // something was hidden.
        if (fullscreenContainer != null && fullscreenContainer.getVisibility() != View.GONE) {
            fullscreenContainer.removeAllViews();
            fullscreenContainer.setVisibility(View.GONE);
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            refreshNavigation();
            return true;
        }
        return false;
    }

    public void refreshNavigation() {
        updateNavigation(currentFragment());
    }

    public void updateNavigation(BaseModuleFragment fragment) {
        // A null or splash fragment resets the toolbar, and no title is applied.
        if (fragment == null || SplashFragment.TAG.equals(fragment.getTag())) {
            runOnUiThread(new ResetToolbarTask(this));
            return;
        }

        ThemeConfig theme = SiteConfig.getTheme();
        if (theme != null) {
            toolbar.setTitleTextColor(theme.titleColor);
        }

        MenuModel navMenu = SiteConfig.getNavigationMenu();
        // Both menus must be loaded. Otherwise needsModuleReset defers the update.
        boolean hasMenuData = (navMenu != null && SiteConfig.getUserMenu() != null);
        if (hasMenuData) {
            if (fragment instanceof KgoWebFragment) {
                BaseModuleFragment currentFragment = currentFragment();
                boolean isDiffHomeModule = (currentFragment instanceof KgoWebFragment) &&
                        ((KgoWebFragment) currentFragment).isHomePage();

                boolean showNav = Boolean.valueOf(SiteConfig.getSiteHomeHasNavigation());

                // The title is reset, not applied, when a home page is showing and
                // SiteConfig.getSiteHomeHasNavigation() does not parse as true.
                if (isDiffHomeModule && !showNav && ((KgoWebFragment) fragment).isHomePage()) {
                    runOnUiThread(new ResetTitleTask(this));
                    return;
                }
            }
            runOnUiThread(new ApplyPageTitleTask(this, fragment));
            return;
        }

        // Menus are not loaded yet.
        needsModuleReset = true;
    }

    @Override
    public void runSearch(MutableRenviTro url) {

        // The drawer closes before the search result loads.
        drawerLayout.closeDrawer(leftDrawer, true);
        UrlNavigator.navigateWithParent(this, url);
    }

    /**
     * Start loading a URL as active content.
     * @param url The url to load.
     * @param showBottomLoader Whether to show the bottom loader.
     */
    public void startPageLoad(String url, boolean showBottomLoader) {
        // The toolbar tag records the URL for onResume and request code 21.
        toolbar.setTag(R.id.content_frame, url);
        new PageLoadTask(showBottomLoader, url).execute(new ModuleActivity[]{this});
    }

    /**
     * Performs steps to initialize the UI so that future content can be shown on screen.
     * Adds the splash fragment.
     */
    public void resetUi() {

        // Show the splash fragment
        UrlNavigator.showSplashFragment(this, true);

        // reset
        findViewById(R.id.anchor).setTag(null);
        drawerLayout.setTag(R.id.drawer_layout, null);

        //remove footer views
        if (leftDrawerList.getFooterViewsCount() > 0) {
            leftDrawerList.removeFooterView(footerView);
            footerView = null;
        }
        // headerView is removed only when more than one header is present.
        if (leftDrawerList.getHeaderViewsCount() > 1) {
            leftDrawerList.removeHeaderView(searchView);
            searchView = null;
        }

        //reset from site configuration
        new NavigationFetchTask().execute(new Void[0]);
        new UserMenuFetchTask().execute(new Void[0]);

        // set up listener
        SiteConfig.addMenuListener(this);

        ThemeConfig.applyTheme(this);
        if(SiteConfig.getTheme() != null) {
            applyThemeColors(SiteConfig.getTheme());
        }

        refreshNavigation();

        onConfigurationChanged(getResources().getConfiguration());

        drawerToggle.syncState();
    }

    /***********************************************************************************************
     * Utility / Other Methods
     **********************************************************************************************/


    /**
     * Show or hide the bottom loader, if the current fragment is visible.
     * @param show True to show the loader; false to hide it.
     */
    public void setLoaderVisible(boolean show) {
        BaseModuleFragment currentFragment = currentFragment();

        // Nothing happens when there is no current fragment or when it fails H().
        if (currentFragment != null && currentFragment.isAdded()) {
            if (show) {
                showBottomLoader();
            } else {
                hideBottomLoader();
            }
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, and T is inferred as RuntimeException at each call
        // site, so a checked exception leaves the method without being declared. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)", so the
        // compiler treats the catch block as ending there.
        throw (T) thrown;
    }

    /***********************************************************************************************
     * Sub-classes / Interfaces / Anonymous Inner Classes
     **********************************************************************************************/


    /**
     * An AsyncTask that hands the page load back to the UI thread of the given activity.
     */
    public static class PageLoadTask extends AsyncTask {

        public final boolean showLoader;
        public String url;

        public PageLoadTask(String url) {
            // Always shows the loader.
            showLoader = true;
            this.url = url;
        }

        @Override
        public Object doInBackground(Object[] param) {
            // The parameters must be a ModuleActivity array. Only the first element is used, and
            // the load itself runs on that activity's UI thread.
            ModuleActivity[] activities = (ModuleActivity[]) param;
            if (activities != null) {

                ModuleActivity activity = activities[0];

                activity.runOnUiThread(new ModuleLoginSetup(this, activity));
            }
            return null;
        }

        public PageLoadTask(boolean showLoader, String url) {
            this.showLoader = showLoader;
            this.url = url;
        }
    }

}
