/*
 * Routes app links, held as MutableRenviTro objects, to the right place for a ModuleActivity.
 * handleUrl and handleKgoScheme deal with links that are not pages, such as site switches, logins,
 * mail, external apps and bridge calls, and return false so that loadUrl, navigateWithParent and
 * navigateTo can open the rest through PageLoader. The login methods choose between a biometric
 * challenge (startLoginFlow), an in-app login fragment and TabLoginActivity, based on whether the
 * user opted into biometrics for the link's login authority. The back stack methods move through
 * the support FragmentManager with popBackStackWithArgs and fall back to the site home when
 * nothing matches. switchSite and unregisterAndShow change the static SiteConfig state and then
 * rebuild the screen on the UI thread.
 */
package app.navigation2;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.ksom.webmobile.R;


import app.network.page.HelloTask;
import app.network.page.LocateSiteRequest;
import app.network.page.PushRegistrationRequest;
import app.network.page.SiteListLoader;
import app.dialogs.Dialogs;
import app.dialogs.ExternalLinkOpener;
import app.dialogs.KgoLoginUtils;
import app.dialogs.VersionUtils;
import app.dialogs.UrlOpenTask;
import app.dialogs.UrlUtils;
import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.utils.constants.Constants;
import app.renvitro.RenviTroFactory;
import app.web.TordelorWebViewClient;
import app.web.PostWebViewClient;
import app.splash.BaseModuleFragment;
import app.splash.BiometricOptInDialog;
import app.splash.KgoWebFragment;
import app.splash.LoginFragment;
import app.splash.SplashFragment;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.LinkInfo;
import app.renvitro.MutableRenviTro;
import app.renvitro.UrlHelper;
import app.login.BiometricAuthenticationChallengeUi;
import app.menu.MenuItem2;
import app.nav2.ItemSelector;
import app.nav2.LinkTarget;
import app.extensions.LoadState;
import app.extensions.NavigationTarget;
import app.site.SiteConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;
import java.util.Set;

import welbemex.tordelor.activity.LoginActivity;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.activity.TabLoginActivity;
import welbemex.tordelor.application.TordelorApplication;

import org.json.JSONObject;

/**
 *
 * Coordinates URL generation, linking and navigation.
 *
 * Associated classes:
 * {@link LinkInfo}
 * {@link UrlHelper}
 *
 */
public class UrlNavigator {

    /**
     * Log tag for the warnings and errors written here; openNativeApp also logs under it.
     */
    public static final String TAG = "n";

    /**
     * Process-wide flags, volatile so that a write on one thread is seen on others. In this class
     * isLoading is only written (cleared by both restart methods before they finish the activity),
     * and isNavigationBlocked is only read (loadUrl skips the screen loader while it is set).
     */
    public static volatile boolean isPendingRestart;
    public static volatile boolean isLoading;
    public static volatile boolean isNavigationBlocked;
    public static volatile boolean isSiteSwitching;

    /**
     * A requestCode of 0 means a plain start. Any other value, negative ones included, goes
     * through startActivityForResult, so results come back to the activity under that code.
     */
    public static void startActivityOrResult(AppCompatActivity activity, Intent intent, int requestCode) {
        // setFlags replaces whatever flags the caller already put on the intent instead of adding
        // to them.
        intent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Entry point for login links. Shows the biometric prompt when the user opted into it,
     * otherwise loads the login page in a fragment or in the tab login activity.
     */
    public static void handleAuthentication(ModuleActivity activity, MutableRenviTro loginLink) {
        // Only the requiresLogin branch shows the screen loader on the UI thread before it decides
        // between the biometric and fragment paths.
        if (KgoLoginUtils.requiresLogin(loginLink)) {
            BaseModuleFragment currentFragment = activity.currentFragment();
            activity.runOnUiThread(new ScreenLoaderTask(currentFragment, activity));
            // Opt-in is checked only by whether the preference key built from the
            // _kgologin_authority value exists; the stored value is never read. startLoginFlow
            // comes back here only for urls without a login authority, and this call happens only
            // with one, so the two methods don't loop.
            if (KgoLoginUtils.hasLoginAuthority(loginLink) && AppPreferences.getPreferences().contains(BiometricOptInDialog.buildPreferenceKey(loginLink.getStringValue("_kgologin_authority")))) {
                // If user previously opted into biometric, show "Sign in with biometrics" prompt
                startLoginFlow(activity, loginLink);
            } else {
                androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
                // Without a biometric opt-in, the login page is put into a fragment by
                // FragmentLoadTask, which runs on the UI thread.
                activity.runOnUiThread(new FragmentLoadTask(activity, loginLink, manager));
            }
        } else {
            String tag = TabLoginActivity.TAG;
            Intent intent = new Intent(activity, TabLoginActivity.class);
            // Use login link to create the login intent
            intent.putExtra(LoginActivity.TAG, KgoLoginUtils.buildLoginUrl(activity, loginLink));

            intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            // The login result comes back to the activity's onActivityResult under request code
            // 30.
            activity.startActivityForResult(intent, 30);
        }
    }

    /**
     * Calls KeyguardManager#isKeyguardSecure.
     */
    public static boolean isDeviceSecure(Context context) {
        return ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    /**
     * Checks whether a web fragment's page url and fallback url point to the same page.
     */
    public static boolean isSameUrl(BaseModuleFragment fragment) {
        // Defaults to false for non-web fragments, for urls that can't be parsed, and when either
        // url can't be turned into a Uri under the criteria.
        boolean result = false;

        if (fragment instanceof KgoWebFragment) {
            KgoWebFragment webFragment = (KgoWebFragment) fragment;
            MutableRenviTro pageUrl = RenviTroCreator.create(webFragment.pageUrl);
            MutableRenviTro fallbackUrl = RenviTroCreator.create(webFragment.fallbackUrl);

            if(pageUrl != null && fallbackUrl != null) {
                pageUrl.getModule();
                fallbackUrl.getModule();
                // A fallback whose category is "current" means the page itself, so it counts as
                // the same page without comparing any Uri parts.
                if("current".equalsIgnoreCase(fallbackUrl.getCategory())) {
                    result = true;
                } else {
                    UrlHelper.Criteria criteria = new UrlHelper.Criteria(UrlHelper.Criteria.UrlType.EXTERNAL, true, false);
                    Uri pageUri = UrlHelper.INSTANCE.getUriForCriteria(pageUrl, criteria);
                    Uri fallbackUri = UrlHelper.INSTANCE.getUriForCriteria(fallbackUrl, criteria);

                    // Compare scheme, host and path, plus query and fragment when the criteria ask for them
                    if (pageUri != null && fallbackUri != null) {
                        // Objects.equals treats two null parts as equal, so two urls that both
                        // lack a host, for example, still match on that part.
                        boolean sameScheme = Objects.equals(pageUri.getScheme(), fallbackUri.getScheme());
                        boolean sameHost = Objects.equals(pageUri.getHost(), fallbackUri.getHost());
                        boolean samePath = Objects.equals(pageUri.getPath(), fallbackUri.getPath());
                        boolean sameQuery = !criteria.isIncludeQuery()
                                || Objects.equals(UrlHelper.INSTANCE.getQueryParameterMap(pageUri), UrlHelper.INSTANCE.getQueryParameterMap(fallbackUri));
                        boolean sameFragment = !criteria.isIncludeFragment()
                                || Objects.equals(pageUri.getFragment(), fallbackUri.getFragment());
                        result = sameScheme && sameHost && samePath && sameQuery && sameFragment;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks whether the activity already shows the url's module: page fragments are tagged with
     * the module they were opened for.
     */
    public static boolean isSameUrl(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        BaseModuleFragment fragment = moduleActivity.currentFragment();
        // Page fragments are tagged with their module string, so this is a plain string
        // comparison. A null fragment or a null url gives false.
        return fragment != null && renviTro != null && renviTro.getModule().equals(fragment.getTag());
    }

    /**
     * Finds the id of the back stack entry named after the url's module, or -1.
     */
    public static int findBackStackId(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        androidx.fragment.app.FragmentManager fragmentManager = moduleActivity.getSupportFragmentManager();
        int fragmentEntryCount = fragmentManager.getBackStackEntryCount();
        int entryId = -1;

        // start at end, move toward beginning
        for (int ii = (fragmentEntryCount - 1); ii > 0; ii--) {
            androidx.fragment.app.FragmentManager.BackStackEntry fme = fragmentManager.getBackStackEntryAt(ii);
            if (fme.getName() != null && fme.getName().equals(renviTro.getModule())) {
                entryId = fme.getId();
                break;
            }
        }

        return entryId;
    }

    /**
     * @param steps number of fragments back to walk (e.g. 0 is the current fragment)
     */
    public static BaseModuleFragment getPreviousFragment(ModuleActivity moduleActivity, int steps) {
        BaseModuleFragment result = null;

        androidx.fragment.app.FragmentManager fragmentManager = moduleActivity.getSupportFragmentManager();
        int fragmentEntryCount = fragmentManager.getBackStackEntryCount();
        // Maps steps to an index counted from the top. With 3 entries, steps 0 gives index 2 (the
        // top) and steps 2 gives index 0. With steps 3, the guard below fails because 3 < 4, so
        // the result is null.
        int backstackIdIndex = fragmentEntryCount - (steps + 1);

        if (fragmentEntryCount >= steps + 1) {
            androidx.fragment.app.FragmentManager.BackStackEntry fme = fragmentManager.getBackStackEntryAt(backstackIdIndex);

            if (!TextUtils.isEmpty(fme.getName())) {
                // The entry name is used as the fragment tag. A fragment found under it that is
                // not a BaseModuleFragment makes the cast throw ClassCastException.
                result = (BaseModuleFragment)fragmentManager.findFragmentByTag(fme.getName());
            }
        }

        return result;
    }

    /**
     * Builds the url to navigate to after login, from the login url's nav parent
     * or its referer parameter.
     *
     * @return the url to navigate to, or null
     */
    public static MutableRenviTro createNavigationUrl(MutableRenviTro loginUrl) {
        MutableRenviTro implicitUrl = null;

        // The login url's category holds its nav parent. It is either one of the keywords checked
        // below or a url-encoded url.
        if (!TextUtils.isEmpty(loginUrl.getCategory())) {
            String category = loginUrl.getCategory();
            // These keywords name no concrete page to go back to, so no navigation url is built.
            if ("current".equals(category) || "none".equals(category) || "module".equals(category)) {
                return null;
            }
            if ("site".equals(category)) {
                String nav_parent = SiteConfig.homeUrl;
                implicitUrl = createRenviTro(nav_parent);
            } else {
                try {
                    String nav_parent = URLDecoder.decode(loginUrl.getCategory(), "utf-8");
                    implicitUrl = createRenviTro(nav_parent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.e(TAG, "error with Nav parent decoding for Auth API " + e.getMessage());
                }
            }
        } else if (loginUrl.isSupportedScheme("_kgologin_referer_url")) {
            // Only reached when there is no category. A missing referer value makes createRenviTro
            // return null.
            String refererUrl = KgoLoginUtils.getParamValue(loginUrl, "_kgologin_referer_url");
            implicitUrl = createRenviTro(refererUrl);
        }

        return implicitUrl;
    }

    /**
     * Returns the target of the navigation group item the fragment's menu id points at.
     */
    public static MutableRenviTro getModuleUrl(KgoWebFragment fragment) {
        MutableRenviTro moduleUrl = null;

        // Needs page options with a non-empty menuId. The menuId is looked up in the navigation
        // group links, and the result is null when the links, the item or its target are missing.
        if (fragment.pageOptions != null && !TextUtils.isEmpty(fragment.pageOptions.menuId)) {
            String currentMenuId = fragment.pageOptions.menuId;
            if (SiteConfig.getNavigationGroupLinks() != null) {
                // The map's values are cast to MenuItem2, so any other value type throws
                // ClassCastException here.
                MenuItem2 groupItem = (MenuItem2) SiteConfig.getNavigationGroupLinks().get(currentMenuId);
                if (groupItem != null) {
                    moduleUrl = groupItem.target;
                }
            }
        }

        return moduleUrl;
    }

    public static void handleScheme(ModuleActivity activity, MutableRenviTro renviTro, String scheme) {
        // Calendar content types are checked first, so a scheme that matches both tests takes the
        // calendar route. Schemes matching neither are ignored without any signal to the caller.
        if (AppExtensionsKt.isCalendarContentType(scheme)) {
            UrlOpenTask.openUrl(activity, renviTro.getModule());
        } else if (AppExtensionsKt.needsExternalHandling(scheme)) {
            // Unlike the calendar route, which calls the static openUrl, this builds a task and
            // executes it.
            UrlOpenTask openTask = new UrlOpenTask(
                    renviTro.getModule(),
                    activity
            );
            openTask.execute();
        }
    }

    /**
     * Handles urls that don't load as a page.
     * @return true if the url was handled
     * @see #handleKgoScheme(ModuleActivity, MutableRenviTro)
     */
    public static boolean handleUrl(ModuleActivity activity, MutableRenviTro renviTro) {
        // The branches are tested in order and only the first matching predicate acts. When this
        // returns false, callers open the url as a normal page.
        boolean result = false;

        // Every private url counts as handled, including types other than "app" and "site", which
        // do nothing.
        if (renviTro.isPrivate()) {
            if ("app".equals(renviTro.getType())) {
                String url = renviTro.getModule();
                unregisterAndShow(activity, renviTro);
            } else if ("site".equals(renviTro.getType())) {
                String url = renviTro.getModule();
                switchSite(activity, renviTro);
            }

            result = true;
        } else if (renviTro.isHidden()) {
            ExternalLinkOpener.openExternal(activity, renviTro.getModule());
            result = true;
        } else if (renviTro.isOpenInNewWindow()) {

            // A false result from openNativeApp lets the caller fall back to loading the url as a
            // page.
            result = openNativeApp(activity, renviTro);

        } else if (renviTro.isEditable()) {
            // Both checks in this branch can act on the same url. If neither matches, an editable
            // url stays unhandled.
            if (((renviTro.getId() != null) && renviTro.getId().startsWith(Constants.ACCOUNT_PREFIX))) {
                String tag = renviTro.getName();

                LoginFragment.handleLoginReturn(activity, tag);
                result = true;
            }

            if (KgoLoginUtils.isLoginAction(renviTro)) {
                handleLoginIfAuthorized(activity, renviTro);
                result = true;
            }
        } else if (renviTro.isEnabled()) {
            // The url's name is what goes to the mail composer.
            ExternalLinkOpener.openEmail(activity, renviTro.getName());
            result = true;

        } else if (renviTro.isBookmarked()) {

            // Bookmarked urls are only opened from a web page; from any other fragment, or with a
            // null activity, they stay unhandled.
            if (activity != null && activity.currentFragment() instanceof KgoWebFragment) {
                UrlOpenTask openTask = new UrlOpenTask(
                    renviTro.getModule(),
                    activity
                );
                openTask.execute();

                activity.hideBottomLoader();
                result = true;
            }

        } else if (renviTro.isVisible()) {

            // openInBrowser returns false for links meant to load inside the app, so they carry on
            // as pages.
            result = openInBrowser(activity, renviTro);

        } else {
            // Last resort: a url that maps to an ItemSelector target starts that target's
            // activity.
            LinkTarget match = RenviTroFactory.findLinkTarget(renviTro);
            ItemSelector selector = match instanceof ItemSelector ? (ItemSelector) match : null;

            if (selector != null) {
                Intent intent = new Intent(activity, selector.activityClass);

                // Saved state from the selector is copied into the intent extras before the
                // original url id is added, so an "originalRenviTro" key in that state is
                // overwritten.
                Bundle options = selector.savedState;
                if (options != null) {
                    intent.putExtras(options);
                }

                intent.putExtra("originalRenviTro", renviTro.getId());
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                );

                // The activity gets this launch's result under request code 45.
                activity.startActivityForResult(intent, 45);
                result = true;
            }
        }

        // The bottom loader is hidden only when something handled the url; unhandled urls keep it
        // for the page load.
        if (result && activity != null) {
            activity.hideBottomLoader();
        }

        return result;
    }

    /**
     * Handles a url by its scheme (webcal, http(s), kgobridge, kgonative, data, and anything
     * else, which is opened externally).
     */
    public static boolean handleKgoScheme(ModuleActivity activity, MutableRenviTro renviTro) {
        boolean result = false;

        // Callers must pass a RenviTroImpl; any other MutableRenviTro fails this cast with
        // ClassCastException.
        RenviTroImpl renviTroImpl = (RenviTroImpl)renviTro;

        // A null or empty scheme skips the switch and returns false.
        String urlType = renviTroImpl.getScheme();

        if (!(urlType == null || urlType.isEmpty())) {
            switch (urlType) {
                case "webcal":
                    UrlOpenTask.openUrl(activity, renviTroImpl.getModule());
                    result = true;
                    break;
                case "http":
                case "https":
                    // For custom http(s) links, the icon name is read as the url to act on and
                    // handed to handleUrl. Its result is discarded, so this case always returns
                    // false and the caller may still load the original link.
                    if (renviTroImpl.isCustom()) {
                        String icon = renviTroImpl.getIconName();
                        MutableRenviTro targetUrl = createRenviTro(icon);
                        if (targetUrl != null) {
                            handleUrl(activity, targetUrl);
                        }
                    }
                    break;
                // Data urls are left unhandled and the method returns false.
                case "data":
                    break;
                case "kgobridge":
                    // Bridge urls are handled only when the current fragment is a web fragment
                    // whose intercept client is a TordelorWebViewClient.
                    if (activity != null && activity.currentFragment() instanceof KgoWebFragment) {
                        KgoWebFragment fragment = (KgoWebFragment)activity.currentFragment();
                        if (fragment != null) {
                            PostWebViewClient nativeClient = fragment.interceptClient;
                            if (nativeClient instanceof TordelorWebViewClient) {
                                // The bridge call is run on the UI thread by WebNavigationTask,
                                // which gets the fragment and its intercept client.
                                activity.runOnUiThread(new WebNavigationTask(
                                                nativeClient,
                                                renviTro,
                                                fragment
                                        )
                                );
                                result = true;
                            }
                        }

                    }

                    break;
                case "kgonative":
                    renviTroImpl.getModule();
                    String description = renviTroImpl.getDescription();
                    // Only "resetserver" is acted on. It resets preferences and then switches back
                    // to the application's Tordelor url through unregisterAndShow.
                    if (description != null && description.equals("resetserver")) {
                        AppPreferences.reset(activity, null);
                        String tordelorUrl = TordelorApplication.getTordelorUrl();
                        unregisterAndShow(activity, createRenviTro(tordelorUrl));
                        result = true;
                    }

                    break;
                default:
                    // Any scheme not listed above is handed to the system and counted as handled.
                    ExternalLinkOpener.openExternal(activity, renviTroImpl.getModule());
                    result = true;
                    break;
            }
        }

        if (result && activity != null) {
            activity.hideBottomLoader();
        }

        return result;
    }

    /**
     * Shows the biometric challenge for a login url with a login authority, otherwise
     * falls back to handleAuthentication.
     */
    public static void startLoginFlow(ModuleActivity activity, MutableRenviTro natLoginUrl) {
        BaseModuleFragment mFrag = activity.currentFragment();
        if (mFrag != null) {
            // The loader is shown only when a fragment exists; handleLoginIfAuthorized shows it
            // without that check.
            activity.runOnUiThread(new ScreenLoaderTask(mFrag, activity));
        }

        if (KgoLoginUtils.hasLoginAuthority(natLoginUrl)) {
            String tag = natLoginUrl.getName();
            // The referer parameter is set on natLoginUrl itself before the url's name is read for
            // the challenge.
            natLoginUrl.setParam("_kgologin_referer_url", KgoLoginUtils.buildRefererUrl(activity, natLoginUrl));

            String loadUrl = natLoginUrl.getName();
            CredentialPromptTask nativeTask = new CredentialPromptTask(activity, tag);
            LoadUrlCallback loadUrlCallback = new LoadUrlCallback(activity);
            // GlobalScope is not bound to the activity's lifecycle, so the challenge coroutine is
            // not cancelled when the activity is destroyed. LoadUrlCallback receives the activity
            // and CredentialPromptTask receives the url name.
            BiometricAuthenticationChallengeUi biometricUi = new BiometricAuthenticationChallengeUi(
                    activity,
                    kotlinx.coroutines.GlobalScope.INSTANCE,
                    loadUrl,
                    loadUrlCallback,
                    null);

            biometricUi.show(nativeTask);
        } else {
            handleAuthentication(activity, natLoginUrl);
        }
    }

    /**
     * Starts the biometric login flow when the user opted into biometrics for the url's
     * login authority, otherwise handleAuthentication.
     */
    public static void handleLoginIfAuthorized(ModuleActivity activity, MutableRenviTro externalLoginUrl) {
        BaseModuleFragment mFrag = activity.currentFragment();
        activity.runOnUiThread(new ScreenLoaderTask(mFrag, activity));
        SharedPreferences adapted_prefs = AppPreferences.getPreferences();
        // Both the missing-authority case and the not-opted-in case go to handleAuthentication.
        // That method checks the opt-in again and shows the loader a second time.
        if (KgoLoginUtils.hasLoginAuthority(externalLoginUrl)) {
            if (adapted_prefs.contains(BiometricOptInDialog.buildPreferenceKey(externalLoginUrl.getStringValue("_kgologin_authority")))) {
                // If user previously opted into biometric, show "Sign in with biometrics" prompt
                startLoginFlow(activity, externalLoginUrl);
            } else {
                handleAuthentication(activity, externalLoginUrl);
            }
        } else {
            handleAuthentication(activity, externalLoginUrl);
        }
    }

    /**
     * Clears the AppPreferences store, unregisters the device and shows the splash
     * fragment if the site switch succeeds.
     */
    public static void unregisterAndShow(AppCompatActivity activity, MutableRenviTro externalLinkUrl) {
        // The order is: clear preferences, send the unregister request, then switch the site. The
        // splash, with a location check before hello, appears only if SiteConfig.switchSite
        // reports success.
        AppPreferences.clear();
        PushRegistrationRequest request = new PushRegistrationRequest(activity, "unregister");
        request.fetch();
        if (SiteConfig.switchSite(externalLinkUrl)) {
            // The activity must be a ModuleActivity, or this cast throws ClassCastException.
            showSplashFragment((ModuleActivity)activity, true);
        }
    }

    /**
     * Switches the root server to the site of the given url and navigates there.
     */
    public static void switchSite(final AppCompatActivity activity, final MutableRenviTro externalLinkUrl) {
        // Captures the push registration prefs key before anything changes, so that the UI step
        // can tell whether the new site uses a different key.
        final String currentRegistrationIdPrefsKey = SiteConfig.prefsName;
        // The link's module url, stripped of its query and trailing slashes, so that it can be
        // compared with SiteConfig.baseUrl.
        String unquoted = VersionUtils.stripTrailingChars(UrlUtils.stripQuery(externalLinkUrl.getModule()), "/");

        boolean switched = true;

        if (!SiteConfig.baseUrl.equals(unquoted) && !unquoted.startsWith(SiteConfig.baseUrl + "/")) {
            try {
                String siteKey = externalLinkUrl.getStringValue("_renvitro_siteswitch");
                // Without a _renvitro_siteswitch key, SiteConfig is left as it is, yet switched
                // stays true and the navigation below still runs.
                if(siteKey != null) {
                    // Check if sites have been cached, if not - fetch them
                    // before beginning switchover process.
                    if(AppPreferences.getSiteInfo(siteKey) == null) {
                        SiteListLoader loader = new SiteListLoader();
                        loader.fetch();
                    }

                    boolean found = false;
                    JSONObject sitesPayload = AppPreferences.getSitesJson();
                    if(sitesPayload != null) {
                        // getJSONObject throws JSONException when "sites" is missing. The catch
                        // below turns that into a failed switch and the error dialog.
                        JSONObject sites = sitesPayload.getJSONObject("sites");

                        if(sites != null) {
                            ObjectMapper mapper = new ObjectMapper();
                            // The sites object is parsed again as a Jackson tree, so that has, get
                            // and asText can check for the key and for rootURL.
                            JsonNode rootNode = mapper.readTree(sites.toString());

                            if(rootNode != null && !rootNode.isNull() && rootNode.has(siteKey)) {

                                JsonNode siteNode = rootNode.get(siteKey);

                                if(siteNode != null && !siteNode.isNull() && siteNode.has("rootURL")) {
                                    String rootURL = siteNode.get("rootURL").asText();

                                    if(rootURL != null) {
                                        String rootUrl = VersionUtils.stripTrailingChars(UrlUtils.stripQuery(rootURL), "/");
                                        // The root url from the cached site list is normalised the
                                        // same way as the link url before a SiteConfig is built
                                        // from it and saved.
                                        new SiteConfig(rootUrl);
                                        SiteConfig.saveSiteInfo();
                                        found = true;
                                    }
                                }
                            }
                        }
                    }

                    // When the key isn't in the cached list, the link's own normalised url becomes
                    // the new root.
                    if(!found) {
                        new SiteConfig(unquoted);
                        SiteConfig.saveSiteInfo();
                    }
                }

                // Set from the link's "site" flag on every switch attempt that gets this far.
                LocateSiteRequest.alreadyRunning = externalLinkUrl.hasFlag("site");
            } catch (Exception e) {
                Log.e(SiteConfig.TAG, "Cannot not update root server. Failed with error: " + e.toString());
                // Any failure in the block above means no navigation; the user sees the
                // site-switch-failed alert instead.
                switched = false;
            }
        } else {
            Log.w(SiteConfig.TAG, "Root server URL matches current site. Skipping update");
        }

        if (switched) {
            // Marks the application as not initialised before the UI work runs on the UI thread.
            TordelorApplication.initialized = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof ModuleActivity) {
                        HelloTask helloTask = null;

                        // Only re-run hello when the push registration key changed with the site
                        if (!currentRegistrationIdPrefsKey.equals(SiteConfig.prefsName)) {
                            helloTask = new HelloTask(activity);
                        }

                        // A url outside the current site runs hello if the key changed, pops the
                        // back stack and loads the url. A url on the same site resets to the
                        // splash and refreshes the navigation.
                        if (!SiteConfig.isSameSite(externalLinkUrl.getModule())) {
                            if (helloTask != null) {
                                // Disables the hello request's splash before executing it, because
                                // this path loads the target url directly.
                                helloTask.helloRequest.splashEnabled = false;
                                helloTask.execute();
                            }
                            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();

                            AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(null, 0, 1));

                            String tag = UrlUtils.stripQuery(externalLinkUrl.getModule());
                            MutableRenviTro tagUrl = createRenviTro(tag);
                            if (tagUrl != null) {
                                ModuleActivity moduleActivity = (ModuleActivity) activity;
                                BaseModuleFragment currentFragment = moduleActivity.currentFragment();
                                String parent = tagUrl.getCategory();
                                // Same nav-parent handling as navigateWithParent. A parent that is
                                // a web page already on the stack is popped to, so the url is not
                                // loaded again. Otherwise the url loads with the loader shown.
                                if (parent != null && !parent.equals("none") && !parent.equals("module") && !parent.equals("site")
                                        && !parent.equals("current")) {
                                    MutableRenviTro parentUrl = createRenviTro(Uri.decode(parent));
                                    if (parentUrl != null && parentUrl.hasFlag("web") && currentFragment instanceof KgoWebFragment) {
                                        androidx.fragment.app.FragmentManager parentManager = moduleActivity.getSupportFragmentManager();
                                        if (parentManager.findFragmentByTag(parentUrl.getModule()) != null) {
                                            String parentTag = parentUrl.getModule();
                                            if (AppExtensionsKt.popBackStackWithArgs(parentManager, new NavigationTarget.Immediate(parentTag))) {
                                                if (moduleActivity.currentFragment() != null) {
                                                    return;
                                                }
                                                Log.w(TAG, "bad nav to custom parent: " + parentUrl.getModule());
                                            }
                                        }
                                    }
                                    loadUrl(moduleActivity, tagUrl, true);
                                } else {
                                    // Without a custom nav parent, the loader is shown only for
                                    // urls of type "external".
                                    loadUrl(moduleActivity, tagUrl, "external".equals(tagUrl.getType()));
                                }
                            }
                        } else {
                            UrlNavigator.showSplashFragment((ModuleActivity) activity, false);
                            ((ModuleActivity) activity).refreshNavigation();
                        }
                    } else {
                        // Launch home screen after switching.
                        LinkInfo linkInfo = externalLinkUrl;
                        // A caller that isn't a ModuleActivity gets a fresh ModuleActivity
                        // carrying the url (an empty string when the module is null), and the
                        // caller is finished.
                        String returnString = ModuleActivity.TAG;
                        Intent intent = new Intent(activity, ModuleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (linkInfo != null) {
                            String url = linkInfo.getModule();
                            if (url == null) {
                                url = "";
                            }
                            intent.putExtra("url", url);
                        }
                        intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        activity.startActivity(intent);

                        activity.finish();
                    }
                }
            });
        } else {
            // Reached only when the switch threw; the alert uses the site-switch-failed strings.
            Resources r = activity.getResources();
            String title = r.getString(R.string.error_site_switch_failed);
            String message = r.getString(R.string.error_site_switch_failed_description);
            Dialogs.showAlertMessage(activity, title, message);
        }
    }

    /**
     * Opens a link outside the app when its native browser parameter, the external browser
     * flag or a non-text file type asks for it.
     * @return true if the link was opened outside the app
     */
    public static boolean openInBrowser(AppCompatActivity activity, LinkInfo renviTro) {
        // The _renvitro_nativebrowser parameter decides first. Values not listed fall through to
        // the file-type test below.
        if (renviTro.isSupportedScheme("_renvitro_nativebrowser")) {

            String native_handler = renviTro.getStringValue("_renvitro_nativebrowser");
            switch (native_handler) {
                case "external_embedded":

                    new EmbeddedBrowserTask(activity, renviTro.getModule());

                    return true;
                case "external_app":
                    // external_app tries the named native app only when a reference parameter is
                    // present. If that fails, the link is opened externally, so this case always
                    // returns true.
                    if (renviTro.isSupportedScheme("_renvitro_nativeappreference") &&
                        openNativeApp(activity, renviTro)
                    ) {

                        return true;
                    }
                    ExternalLinkOpener.openExternal(activity, renviTro.getModule());
                    return true;
                case "internal":
                case "internal_page":
                    // Both internal modes return false, which keeps the link inside the app.
                    return false;
                default:
                    break;
            }
        }

        // Unless marked _renvitro_externalbrowser, only open links to non-text files externally
        boolean result = true;
        // An _renvitro_externalbrowser value of "1" keeps result true, so the link always opens
        // externally. Otherwise, only links whose extension maps to a non-text MIME type open
        // outside.
        if(!"1".equals(renviTro.getStringValue("_renvitro_externalbrowser"))) {
            String url = renviTro.getAction();
            Set<String> textMimeTypes = UrlUtils.TEXT_MIME_TYPES;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = null;
            // The extension comes from the action url, while the module url is what gets opened.
            // For ".../report.pdf", "pdf" maps to "application/pdf", which opens externally unless
            // TEXT_MIME_TYPES lists it. A url with no extension, or with an unknown one, stays in
            // the app. The MIME type is lowercased first, so set entries only match in lowercase.
            result = !TextUtils.isEmpty(extension) &&
                !TextUtils.isEmpty(
                    mimeType = mimeTypeMap.getMimeTypeFromExtension(extension)) &&
                    !UrlUtils.TEXT_MIME_TYPES.contains(mimeType.toLowerCase());
        }

        if(result) {
            ExternalLinkOpener.openExternal(activity, renviTro.getModule());
        }

        return result;
    }

    public static void restartModuleActivity(AppCompatActivity activity, String url) {
        // The activity is relaunched with the url in a fresh task, and isLoading is cleared before
        // the old activity finishes.
        Intent intent = ModuleActivity.newIntent(activity, url);
        intent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        activity.startActivity(intent);
        isLoading = false;
        activity.finish();
    }

    /**
     * Loads a url; when its nav parent is a web page already on the back stack, pops back to it instead.
     */
    public static void navigateWithParent(ModuleActivity activity, MutableRenviTro renviTro) {
        if (renviTro == null) {
            // A null url is passed to loadUrl, which replaces it with the site home.
            loadUrl(activity, renviTro, true);
            return;
        }
        if (handleUrl(activity, renviTro)) {
            return;
        }
        BaseModuleFragment currentFragment = activity.currentFragment();
        String parent = renviTro.getCategory();
        // The category is the nav parent. The keywords are not pages, so only an encoded url is
        // decoded and checked.
        if (!"none".equals(parent) && !"module".equals(parent) && !"site".equals(parent) && !"current".equals(parent)) {
            MutableRenviTro parentUrl = createRenviTro(Uri.decode(parent));
            // Popping back is tried only for a parent flagged "web" whose fragment is still in the
            // manager, and only while the current fragment is a web page.
            if (parentUrl != null && parentUrl.hasFlag("web") && currentFragment instanceof KgoWebFragment) {
                androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager.findFragmentByTag(parentUrl.getModule()) != null) {
                    String parentTag = parentUrl.getModule();
                    if (AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(parentTag))) {
                        // If the pop leaves no current fragment, a warning is logged and the url
                        // opens as a new page.
                        if (activity.currentFragment() != null) {
                            return;
                        }
                        Log.w(TAG, "bad nav to custom parent: " + parentUrl.getModule());
                    }
                }
            }
        }
        PageLoader.openPage(activity, renviTro);
    }

    public static void restartModuleActivityFromLogin(AppCompatActivity activity, String url) {
        Intent intent = ModuleActivity.newIntent(activity, url);
        Bundle extras = activity.getIntent().getExtras();
        // The login marker is added when the current intent has extras but none under
        // _kgologin_from_url. With no extras at all, no marker is added.
        if (extras != null && !extras.containsKey("_kgologin_from_url")) {
            intent.putExtra(LoginActivity.TAG, "true");
        }
        intent.setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        activity.startActivity(intent);
        isLoading = false;
        activity.finish();
    }

    /**
     * Opens the app named by the native app reference parameter, or the url's target uri.
     * @return true if something was launched
     */
    public static boolean openNativeApp(AppCompatActivity activity, LinkInfo renviTro) {
        String tag = UrlNavigator.TAG;
        Log.w(tag, "open native type");
        try {
            String parameter_value = renviTro.getStringValue("_renvitro_nativeappreference");
            Uri intentUri = renviTro.getTargetUri();
            // An empty reference logs a warning and returns false, even if the url has a target
            // uri.
            if (!TextUtils.isEmpty(parameter_value)) {
                // The named app is tried first; a target uri is used only when launching it fails.
                if (ExternalLinkOpener.launchNativeApp(activity, parameter_value)) {

                    return true;
                } else if (intentUri != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, intentUri));

                    return true;
                }
            } else {
                Log.w(tag, "bad native app reference parameter");
            }
        } catch (Exception e) {
            e.toString();
        }

        return false;
    }

    /**
     * Pops the back stack and opens the site's home url.
     *
     * @param moduleActivity   the activity that should handle the navigation
     */
    public static void navigateHome(ModuleActivity moduleActivity) {
        AppExtensionsKt.popBackStackWithArgs(moduleActivity.getSupportFragmentManager(), new NavigationTarget.Immediate(null, Integer.valueOf(0), null));

        // Boolean.parseBoolean returns false for null, so a missing home-navigation setting hides
        // the action bar whenever a navigation menu exists.
        if (SiteConfig.getNavigationMenu() != null && !Boolean.parseBoolean(SiteConfig.getSiteHomeHasNavigation()) && moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().hide();
        }

        String homeUrl = SiteConfig.homeUrl;

        // The home url is opened even when popping the stack fails.
        PageLoader.openUrl(moduleActivity, SiteConfig.homeUrl);
    }

    /**
     * Backs out one step. A web page is reloaded first, then the top entry is popped, then the
     * method pops to the top entry's name or to the fragment's pending url, and as a last resort
     * goes to the site home.
     */
    public static void navigateBack(ModuleActivity moduleActivity) {
        androidx.fragment.app.FragmentManager fragmentManager = moduleActivity.getSupportFragmentManager();
        BaseModuleFragment fragment;
        int  backstackCount;

        //verify that we have nav to the home screen
        backstackCount = fragmentManager.getBackStackEntryCount();
        // With an empty back stack there is nothing to pop, so the user goes home.
        if (backstackCount < 1) {
            navigateHome(moduleActivity);
            return;
        }

        fragment = moduleActivity.currentFragment();
        backstackCount = fragmentManager.getBackStackEntryCount();
        
        // Two-step back for web pages whose page differs from their fallback. The first call
        // reloads the page and sets pendingLoad2; the next call finds it set and pops.
        if(fragment != null && fragment instanceof  KgoWebFragment && !isSameUrl(fragment)) {
            KgoWebFragment kgoWebFragment = (KgoWebFragment)fragment;

            //reload the old screen if it hasn't been reloaded yet
            if(!kgoWebFragment.pendingLoad2) {
                kgoWebFragment.setCurrentUrl(null);
                kgoWebFragment.pendingLoad2 = true;

                fragment.onModuleEvent(null);

                return;
            }
        }

        //try popping a fragment off the stack
        if(AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(null, null, null))) {
            fragment = moduleActivity.currentFragment();

            if (fragment != null) {
                // A web fragment uncovered by the pop reloads its fallback url, or reloads its
                // current page if it has none, and then marks it pending.
                if (fragment instanceof KgoWebFragment) {
                    KgoWebFragment kgoWebFragment = (KgoWebFragment)fragment;
                    String kgoFallbackUrl = kgoWebFragment.fallbackUrl;

                    kgoWebFragment.setCurrentUrl(null);

                    if(kgoFallbackUrl != null) {
                        MutableRenviTro fallbackUrl = createRenviTro(kgoFallbackUrl);

                        fragment.onModuleEvent(fallbackUrl);
                    } else {
                        kgoWebFragment.pendingLoad2 = true;

                        fragment.onModuleEvent(null);
                    }

                    return;
                } else if (fragmentManager.getBackStackEntryCount() < backstackCount) {
                    fragment.onModuleEvent(null);

                    return;
                }
            }
        }

        int entryCount = fragmentManager.getBackStackEntryCount();

        if(entryCount >= 1) {
            androidx.fragment.app.FragmentManager.BackStackEntry fme = fragmentManager.getBackStackEntryAt(entryCount - 1);
            String previousTag = fme.getName();

            // If popping to the top entry's name fails, that name is opened as a url instead.
            if (!AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(previousTag))) {
                PageLoader.openUrl(moduleActivity, fme.getName());

                return;
            }

            fragment = moduleActivity.currentFragment();

            if (fragment != null && fragmentManager.getBackStackEntryCount() < entryCount) {
                fragment.onModuleEvent(null);

                return;
            }
        } else {
            fragment = moduleActivity.currentFragment();

            // With no entries left, the fragment's pending url is the way back: the method pops to
            // its fragment if that fragment exists, or opens it as a page.
            if(fragment != null && !TextUtils.isEmpty(fragment.pendingUrl)) {
                String url = fragment.pendingUrl;
                MutableRenviTro fallbackUrl = createRenviTro(url);

                if (fallbackUrl != null && fragmentManager.findFragmentByTag(fallbackUrl.getModule()) != null) {
                    String fallbackTag = fallbackUrl.getModule();
                    if (AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(fallbackTag))) {
                        BaseModuleFragment previousFragment = moduleActivity.currentFragment();

                        if (previousFragment != null && fragmentManager.getBackStackEntryCount() < entryCount) {
                            previousFragment.onModuleEvent(null);

                            return;
                        }
                    }

                    PageLoader.openPage(moduleActivity, fallbackUrl);

                    return;
                }
            } else {
                Log.e(TAG, "pop missed refer url, falling through to home");
            }
        }

        // Every path that didn't return ends at the site home.
        Log.w(TAG, "pop fell through, error to home");

        navigateHome(moduleActivity);
    }

    /**
     * Pops back to the url's module entry, or the top of the back stack, then opens the url.
     * If nothing could be popped, the current fragment gets the url.
     */
    public static void navigateTo(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        androidx.fragment.app.FragmentManager fragmentManager = moduleActivity.getSupportFragmentManager();
        int backStackId = findBackStackId(moduleActivity, renviTro);

        // Only ids above 0 pop to a matching entry. Both -1 (no match) and 0 take the general pop
        // below. If the targeted pop fails, nothing is opened.
        if (backStackId > 0) {
           if(AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(null, Integer.valueOf(backStackId), Integer.valueOf(1)))) {
               PageLoader.openPage(moduleActivity, renviTro);
           }
        } else {
            if (AppExtensionsKt.popBackStackWithArgs(fragmentManager, new NavigationTarget.Immediate(null, null, null))) {
                PageLoader.openPage(moduleActivity, renviTro);
            } else {
                BaseModuleFragment fragment = moduleActivity.currentFragment();

                // Nothing could be popped, so the url is passed to the current fragment.
                fragment.onModuleEvent(renviTro);
            }
        }
    }

    /**
     * Loads a url, or the site home when it is null. Urls not handled by handleUrl
     * are opened as pages, showing the screen loader first.
     */
    public static void loadUrl(final ModuleActivity moduleActivity, MutableRenviTro renviTro, boolean showLoader) {
        if (renviTro == null) {
            // If the home url is also null, createRenviTro returns null and nothing is loaded.
            renviTro = createRenviTro(SiteConfig.homeUrl);

            Log.e(TAG, "null parameter, going to site home");
        }

        if (renviTro != null && !handleUrl(moduleActivity, renviTro)) {
            boolean internalPage = renviTro.isSupportedScheme("_renvitro_nativebrowser")
                    && "internal_page".equals(renviTro.getStringValue("_renvitro_nativebrowser"));
            // The loader is never shown while navigation is blocked. Otherwise it is skipped only
            // when showLoader is false and the url is an internal_page link; for example,
            // showLoader false with a normal link still shows it.
            if (!isNavigationBlocked && (showLoader || !internalPage)) {
                BaseModuleFragment targetFragment = moduleActivity.currentFragment();
                moduleActivity.runOnUiThread(new ScreenLoaderTask(targetFragment, moduleActivity));
            }

            PageLoader.openPage(moduleActivity, renviTro);
        }
    }

    /**
     * Convenience method to check if we're a custom KGO scheme.
     */
    public static boolean isKgoScheme(String scheme) {
        // A null scheme is not a custom scheme; other schemes use the same two tests as
        // handleScheme.
        if(scheme == null) {
            return false;
        }

        return AppExtensionsKt.isCalendarContentType(scheme) || AppExtensionsKt.needsExternalHandling(scheme);
    }

    /**
     * Builds and shows a non-cancelable prompt letting the user retry or sign out,
     * calling onConfirm or onCancel respectively.
     */
    public static AlertDialog showBiometricPrompt(Activity context, kotlin.jvm.functions.Function0<kotlin.Unit> onConfirm, kotlin.jvm.functions.Function0<kotlin.Unit> onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.biometric_challenge_canceled_message);
        // The dialog is not cancelable, so back or an outside tap can't dismiss it; the user must
        // choose retry or sign out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_retry, new DismissDialogListener(onConfirm));
        builder.setNegativeButton(R.string.sign_out, new ConfirmDialogListener(onCancel));
        AlertDialog dialog = builder.create();

        // The dialog is shown later on the UI thread through showSafely, so it may not be showing
        // yet when it is returned.
        context.runOnUiThread(() -> AppExtensionsKt.showSafely(dialog));

        return dialog;
    }

    /**
     * Hides the action bar and replaces the content with the splash fragment.
     */
    public static void showSplashFragment(ModuleActivity moduleActivity, boolean shouldCheckLocation) {
        // A null or finishing activity only gets a warning, because a transaction can't be
        // committed on it.
        if (moduleActivity == null || moduleActivity.isFinishing()) {
            Log.w(TAG, "cannot set splash fragment");
        } else {
            if (moduleActivity.getSupportActionBar() != null) {
                moduleActivity.getSupportActionBar().hide();
            }

            androidx.fragment.app.FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();

            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            Fragment siteListFragment = new SplashFragment();
            Bundle parms = new Bundle();

            parms.putBoolean("shouldCheckLocationBeforeHello", shouldCheckLocation);

            siteListFragment.setArguments(parms);

            // The splash replaces everything in content_frame and is tagged with
            // SplashFragment.TAG so that it can be found again.
            transaction.replace(R.id.content_frame, siteListFragment, SplashFragment.TAG);

            AppExtensionsKt.commitWithArgs(transaction, LoadState.Loaded.INSTANCE);

            // Runs the commit at once, so the splash is the current fragment when this method
            // returns.
            supportFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Builds a RenviTroImpl from a url string, or returns null for a null string.
     * Fails when RenviTroCreator has not been initialised.
     */
    private static RenviTroImpl createRenviTro(String url) {
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            // The init check comes before the null check, so even a null url throws when
            // RenviTroCreator has not been initialised. Callers get null back for a null url only
            // after init.
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        if (url == null) {
            return null;
        }
        // Each url is resolved against the app url, base url and application id stored by
        // RenviTroCreator.
        return new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
