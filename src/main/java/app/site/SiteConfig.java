/*
 * Keeps the current site's identity and cached data in static volatile fields, backed by a
 * per-site SharedPreferences file whose name is derived from the base url. Constructing
 * SiteConfig, or calling setBaseUrl with a different url, selects that file and clears the hashes,
 * ids and loaded data. Getters then lazily refill fields from JSON saved as a one-key object
 * {hash: value}, and accept it only when the key matches the current siteConfigApiHash (modern
 * API) or stateHash (legacy API). Setters for hashes and ids compare against the old value; on a
 * change they persist it, drop stale cached entries and start network fetches such as hello, site
 * config, menus or the site list. Navigation and user menus reach registered MenuListeners as they
 * are set, and the theme is published through themeState.
 */
package app.site;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import app.error.AppError;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.LinkInfo;
import app.renvitro.MutableRenviTro;
import app.menu.MenuItem2;
import app.menu.MenuParser;
import app.menu.MenuModel;
import app.menu.MenuFactory;
import app.network.page.HelloRequest;
import app.network.page.HelloTask;
import app.network.page.MenusRequest;
import app.network.page.ShutdownTask;
import app.network.page.SiteConfigRequest;
import app.network.page.SiteListLoader;
import app.preferences.AppPreferences;
import app.dialogs.UrlUtils;
import app.dialogs.VersionUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

import org.json.JSONObject;

/**
 * SiteConfig holds the configuration of the current site and caches it in per-site shared
 * preferences. Cached theme, navigation and home data are keyed by the state hash (legacy API) or
 * by the site config API hash (modern API).
 */
public final class SiteConfig {
  /**
   * Log tag used by every Log call in this class.
   */
  public static final String TAG = "b";

  /**
   * Provide an implementation of ChangeListener to respond to site config changes.
   */
  public static interface ChangeListener {
    void onChanged(AppError error);
  }

  /**
   * Provide an implementation of MenuListener to respond to changes in the site's menu data.
   */
  public static interface MenuListener {
    /**
     * Called with the current navigation menu.
     * @param menu The navigation menu.
     */
    void navigationMenuUpdate(MenuModel menu);

    /**
     * Called with the current user menu.
     * @param menu The user menu.
     */
    void userMenuUpdate(MenuModel menu);
  }

  /**
   * Registers a menu listener once and immediately passes it the current navigation and user
   * menus.
   * @param listener
   */
  public static void addMenuListener(MenuListener listener) {
    // Null listeners are ignored, and contains() uses equals, so registering the same listener
    // twice neither adds it again nor repeats the initial callbacks.
    if (listener != null) {
      if (!menuListeners.contains(listener)) {
        menuListeners.add(listener);

        listener.navigationMenuUpdate(getNavigationMenu()); // Let the listener know the current state.
        // Both getters may lazily load the menus from the per-site file before the listener
        // receives them.
        listener.userMenuUpdate(getUserMenu());
      }
    }
  }

  /**
   * Reads the cached "site home has navigation" value, if it belongs to the current hash.
   * @return the cached value, or null if not known.
   */
  public static String getSiteHomeHasNavigation() {
    // Storage is consulted only while the field is null; once a value is held, it is returned
    // without rechecking it against the current hash.
    if (siteHomeHasNavigation == null) {
      try {
        JsonFactory jf = new JsonFactory();
        // readValueAsTree needs an ObjectCodec on the factory; without the ObjectMapper set here,
        // Jackson throws instead of building a tree.
        jf.setCodec(new ObjectMapper(jf));
        
        String json;
        // Modern and legacy modes save under separate keys, so switching mode never reads the
        // other mode's entry.
        if (AppPreferences.isModernApi()) {
          json = getSavedString("LastKnownSiteHomeHasNavigation", null);
        } else {
          json = getSavedString("LastKnownLegacySiteHomeHasNavigation", null);
        }
        
        if (json != null) {
          JsonParser jp = jf.createParser(json);
          JsonNode node = jp.readValueAsTree();
          // readValueAsTree gives null for empty input, and a stored JSON null gives a NullNode;
          // both leave the field unset.
          if (node == null || node.isNull()) {
            return siteHomeHasNavigation;
          }
          
          // The saved object holds a single field whose name is the hash it was saved under; on an
          // empty object next() throws, which the catch below logs.
          String apiHash = node.fieldNames().next();
          if (apiHash == null) {
            return siteHomeHasNavigation;
          }
          
          node = node.get(apiHash);
          if (node == null || node.isNull()) {
            return siteHomeHasNavigation;
          }
          
          if (AppPreferences.isModernApi()) {
            // Accepted when no hash is known yet or the hashes match. For example, saved
            // {"abc":"true"} with siteConfigApiHash "abc" yields "true"; with "xyz" the field
            // stays null and the stored entry is left in place.
            if (siteConfigApiHash == null || (siteConfigApiHash != null && siteConfigApiHash.equals(apiHash))) {
              siteHomeHasNavigation = node.asText();
              // The foreground ModuleActivity redraws its navigation so it reflects the value just
              // loaded.
              AppCompatActivity currentActivity = TordelorApplication.instance.currentActivity;
              if (currentActivity instanceof ModuleActivity) {
                ((ModuleActivity) currentActivity).refreshNavigation();
              }              
            }
          } else {
            // Legacy entries are keyed by stateHash, with the same rule: accept when it is unknown
            // or equal.
            if (stateHash == null || (stateHash != null && stateHash.equals(apiHash))) {
              siteHomeHasNavigation = node.asText();
              AppCompatActivity currentActivity = TordelorApplication.instance.currentActivity;
              if (currentActivity instanceof ModuleActivity) {
                ((ModuleActivity) currentActivity).refreshNavigation();
              }              
            }
          }
        }

      } catch (Exception e) {
        Log.e(TAG, "Error loading SiteHomeHasNavigation from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
      }
    }
    return siteHomeHasNavigation;    
  }

  /**
   * Only modern mode reloads the hash saved by setStateHash; in legacy mode the hash lives in
   * memory only.
   */
  public static String getStateHash() {
    if (AppPreferences.isModernApi() && stateHash == null) {
      String savedStateHash = getSavedString("LastKnownStateHash", null);
      if (savedStateHash != null) {
        stateHash = savedStateHash;
      }
    }
    return stateHash;
  }

  /**
   * Switches to the site of the given link, or to the default Tordelor URL if the link has no module,
   * and saves the site info.
   * @param link The link to switch to.
   * @return false if the site could not be set up.
   */
  public static boolean switchSite(LinkInfo link) {
    // With a module, the base url is the module with its query and trailing '/' removed; without
    // one, the default Tordelor url is used.
    String linkHref = null;
    if (link.getModule() != null) {
      linkHref = link.getModule();
      linkHref = UrlUtils.stripQuery(linkHref);
      linkHref = VersionUtils.stripTrailingChars(linkHref, "/");
    } else {
      linkHref = TordelorApplication.getTordelorUrl();
    }

    try {
      // The instance is discarded; the constructor runs for its side effects of setting the base
      // url, choosing the prefs file and reloading saved title and home url.
      new SiteConfig(linkHref);
      // Runs after the constructor so the site info is written into the newly selected per-site
      // file.
      saveSiteInfo();
    } catch (Exception e) {
      e.toString();
      return false;
    }

    return true;
  }

  /**
   * Forgets the last root server and switches back to the default Tordelor URL.
   */
  public static void resetToDefaultSite() {
    // LastRootServer lives in the app-wide preferences, not in the per-site file.
    SharedPreferences prefs = AppPreferences.getPreferences();
    if (prefs != null) {
      SharedPreferences.Editor e = prefs.edit();
      e.remove("LastRootServer");
      e.apply();
    }

    String url = TordelorApplication.getTordelorUrl();
    // Urls can only be built after RenviTroCreator has been set up; otherwise the checked exception
    // is thrown unchecked.
    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
      throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
    }

    // With no default url nothing is switched and the current site stays.
    RenviTroImpl renviTro = null;
    if (url != null) {
      renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
    }

    if (renviTro != null) {
      // The RenviTroImpl is passed as the LinkInfo, so its module becomes the new base url.
      switchSite(renviTro);
    }
  }

  /**
   * Writes the site's identity fields as JSON under SiteInfo in the current per-site file; the
   * constructor reads title and homeURL back from it. org.json drops keys whose value is null.
   */
  public static void saveSiteInfo() {
    try {
      JSONObject site = new JSONObject();
      site.put("baseURL", baseUrl);
      site.put("title", siteTitle);
      site.put("homeURL", homeUrl);
      site.put("authority", authority);
      site.put("authfailedURL", authFailedUrl);
      if(deployHash != null) {
        site.put("deployHash", deployHash);
      }
      saveString("SiteInfo", site.toString());
    } catch (Exception e) {
      // Failures are logged and not rethrown, so callers continue even if nothing was saved.
      Log.w(TAG, "Error saving site info: " + e.getMessage());
    }
  }

  /**
   * Resets hashes, ids and loaded data so the getters reload them from the current prefs file;
   * baseUrl, homeUrl, siteTitle, authority, prefsName and listeners are kept.
   */
  public static void clearState() {
    messagingModuleId = null;
    siteConfigApiHash = null;
    stateHash = null;
    deployHash = null;
    userMenuId = null;
    navigationMenuId = null;
    unreadMessageCount = null;

    siteHomeHasNavigation = null;
    siteTheme = null;
    userMenu = null;
    navigationMenu = null;
    navigationGroupLinks = null;
    navbarImage = null;
  }

  public static void setBaseUrl(String newUrl) throws MalformedURLException {
    // Null or empty input resets every site field, including prefsName, and drops all menu
    // listeners.
    if (TextUtils.isEmpty(newUrl)) {
      prefsName = null;
      baseUrl = null;
      homeUrl = null;
      deployHash = null;
      stateHash = null;
      siteConfigApiHash = null;
      userMenuId = null;
      navigationMenuId = null;
      unreadMessageCount = null;
      siteTitle = null;
      navigationMenu = null;
      siteTheme = null;
      siteHomeHasNavigation = null;
      navigationGroupLinks = null;
      userMenu = null;
      authority = null;
      authFailedUrl = "";
      loginHash = null;

      menuListeners.clear();

      Log.e(TAG, "Empty base URL cleared site state");
    }
    // The URL constructor validates the input; null or empty input fails here with
    // MalformedURLException after the state above was already cleared.
    URL baseUrlCheck = new URL(newUrl);

    if (newUrl != null) {
      newUrl = VersionUtils.stripTrailingChars(newUrl, "/");

      if (!newUrl.equals(baseUrl)) {
        String savedRoot = AppPreferences.lastRootServer;
        if(!TextUtils.isEmpty(newUrl)) {
          // The new root server is also saved app-wide under LastRootServer, the key
          // resetToDefaultSite removes.
          AppPreferences.rootServer = newUrl;
          AppPreferences.saveString("LastRootServer", newUrl);
        }

        baseUrl = newUrl;

        Uri uri = Uri.parse(baseUrl);
        StringBuilder file = new StringBuilder(UrlUtils.hostWithPort(uri).replace(':', '-'));

        String path = uri.getPath();
        if (path != null && !TextUtils.isEmpty(path)) {
          file.append("_");

          path = VersionUtils.stripTrailingChars(path, "/");
          file.append(path.replace("/", "-"));
        }

        prefsName = file.toString();

        // Clearing after prefsName changes stops values of the previous site being served for the
        // new one.
        clearState();
      }
    }
  }

  /**
   * A missing key and an unavailable prefs file both give null.
   */
  public static String getSavedString(String key, String defaultValue) {
    // this may be called before baseUrl is set with a persistence file name set
    SharedPreferences s = AppPreferences.getNamedPreferences(prefsName);
    if (s != null) {
      return s.getString(key, null);
    }

    return null;
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk asynchronously; with no
   * prefs file the value is silently not saved.
   */
  public static void saveString(String key, String value) {
    SharedPreferences s = AppPreferences.getNamedPreferences(prefsName);
    if (s != null) {
      SharedPreferences.Editor e = s.edit();
      e.putString(key, value);
      e.apply();
    }
  }

  public static void removeSavedString(String key) {
    SharedPreferences s = AppPreferences.getNamedPreferences(prefsName);
    if (s != null) {
      SharedPreferences.Editor e = s.edit();
      e.remove(key);
      e.apply();
    }
  }

  /**
   * Sets the "home" url for this site from the module of the given url.
   * @param url
   */
  public static void setHomeUrl(String url) {
    // Only the module part of the parsed link is kept; an empty url clears homeUrl.
    RenviTroImpl renviTro = null;

    if (!TextUtils.isEmpty(url)) {
      if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
      }
      renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
    }

    if (renviTro != null) {
      homeUrl = renviTro.getModule();
    } else {
      homeUrl = null;
    }
  }

  // ------- tools -----------

  /**
   * Determine whether a url points to the currently loaded site.
   * @param url The url to check.
   * @return true if the url equals the home url, ignoring the query, or has only the home url's
   *         first path segment.
   */
  public static boolean isSameSite(String url) {
    // An empty home url or an empty candidate never matches.
    if (TextUtils.isEmpty(homeUrl)) {
      return false;
    } else if (TextUtils.isEmpty(url)) {
      return false;
    }

    String strippedHomeUrl = UrlUtils.stripQuery(homeUrl);
    if (UrlUtils.stripQuery(url).equals(strippedHomeUrl)) {
      return true;
    } else {
      Uri siteModule = Uri.parse(homeUrl);
      List<String> siteParts = siteModule.getPathSegments();

      Uri newSiteModule = Uri.parse(url);
      List<String> newSiteParts = newSiteModule.getPathSegments();

      return (newSiteParts.size() == 1 && !siteParts.isEmpty() && newSiteParts.get(0).equals(siteParts.get(0)));
    }
  }

  // ------- state managers -----

  public static void setDeployHash(String newDeployHash) {
    // The body runs whenever no deploy hash is known yet, even if the new value is null, and
    // otherwise only when it differs.
    if (deployHash == null || (deployHash != null && !deployHash.equals(newDeployHash))) {
      deployHash = newDeployHash;
      if (AppPreferences.isModernApi()) {
        saveString("LastKnownDeployHash", deployHash);
      }

      TordelorApplication application = TordelorApplication.instance;
      // The ShutdownTask is posted to the main looper instead of running inline on the caller's
      // thread.
      new Handler(Looper.getMainLooper()).post(new ShutdownTask(application, null));

      // Do a hello request unless one is already running
      if (!HelloRequest.requestInFlight) {
        new HelloTask(TordelorApplication.instance.currentActivity).execute();
      }

      if (AppPreferences.isModernApi()) {
        // In modern mode a new deploy also reloads the site list.
        new SiteListLoader().fetch();
      }
    }
  }

  public static void setStateHash(String newStateHash) {
    // Modern mode persists the hash and posts StateNotifier on the main thread; legacy mode keeps
    // it in memory and starts a hello request.
    if (stateHash == null || (stateHash != null && !stateHash.equals(newStateHash))) {
      if (AppPreferences.isModernApi()) {
        stateHash = newStateHash;
        saveString("LastKnownStateHash", stateHash);
        // While a hello request is in flight, the notifier is not posted for this change.
        if (!HelloRequest.requestInFlight) {
          StateNotifier stateNotifier = StateNotifier.instance;

          Looper looper = Looper.getMainLooper();
          if (looper != null) {
            new Handler(looper).post(stateNotifier);
          }
        }
      } else {
        stateHash = newStateHash;
        // Do a hello request unless one is already running
        if (!HelloRequest.requestInFlight) {
          new HelloTask(TordelorApplication.instance.currentActivity).execute();
        }
      }
    }
  }

  public static void setSiteHomeHasNavigation(String newShhn) {
    // Null values and unchanged values are ignored.
    if (newShhn != null && (siteHomeHasNavigation == null || (siteHomeHasNavigation != null && !newShhn.equals(siteHomeHasNavigation)))) {
      siteHomeHasNavigation = newShhn;

      // Save to persistent store.
      try {
        JsonFactory jf = new JsonFactory();
        ObjectMapper om = new ObjectMapper(jf);
        ObjectNode on = om.createObjectNode();

        if (AppPreferences.isModernApi()) {
          // Saved as a one-key object, for example {"abc":"true"} for hash "abc", matching the
          // format getSiteHomeHasNavigation reads back.
          on.put(getSiteConfigApiHash(), siteHomeHasNavigation);
          saveString("LastKnownSiteHomeHasNavigation", on.toString());
        } else {
          on.put(getStateHash(), siteHomeHasNavigation);
          saveString("LastKnownLegacySiteHomeHasNavigation", on.toString());
        }

      } catch (Exception e) {
        Log.e(TAG, "Error saving SiteHomeHasNavigation: " + e.toString());
      }

      AppCompatActivity currentActivity = TordelorApplication.instance.currentActivity;
      if (currentActivity instanceof ModuleActivity) {
        ((ModuleActivity) currentActivity).refreshNavigation();
      }
    }
  }

  /**
   * Sets the current theme and publishes it to the theme state.
   * @param theme The new siteTheme data.
   */
  public static void setTheme(ThemeConfig theme) {
    AppPreferences.isModernApi();
    siteTheme = theme;

    // StateFlow only emits to collectors when the new value differs by equals from the current
    // one.
    themeState.setValue(siteTheme);
  }

  public static void setUnreadMessageCount(String newUnreadMessageCount) {
    if (AppPreferences.isModernApi()) {
      // Only modern mode tracks the count; empty and null values are ignored.
      if (newUnreadMessageCount != null && !newUnreadMessageCount.isEmpty()) {
        int i = -1;

        try {
          i = Integer.parseInt(newUnreadMessageCount);
        } catch (Exception e) {
          e.toString();
        }

        // Non-numeric or negative values leave i below zero and are ignored; for example "abc"
        // keeps -1, while "3" after a stored "2" refetches the user menu and saves "3".
        if (i >= 0 && !newUnreadMessageCount.equals(unreadMessageCount)) {
          new MenusRequest("user").fetch();
          unreadMessageCount = newUnreadMessageCount;
          saveString("LastKnownUnreadMessageCount", unreadMessageCount);
        }
      }
    }
  }

  public static void setSiteConfigApiHash(String newSiteConfigApiHash) {

    // Acts only in modern mode, for a non-null hash that is new or differs from the current one.
    if (AppPreferences.isModernApi() && newSiteConfigApiHash != null && (siteConfigApiHash == null || (siteConfigApiHash != null && !newSiteConfigApiHash.equals(siteConfigApiHash)))) {
      siteConfigApiHash = newSiteConfigApiHash;

      saveString("LastKnownSiteConfigAPIHash", siteConfigApiHash);
      // Cached entries saved under the old hash are removed only when the matching in-memory field
      // is set.
      if (siteTheme != null) {
        removeSavedString("SiteTheme");
      }

      if (siteHomeHasNavigation != null) {
        removeSavedString("LastKnownSiteHomeHasNavigation");
      }

      // The new site config is fetched after the hash is stored, so data saved from the response
      // is keyed by the new hash.
      SiteConfigRequest request = new SiteConfigRequest();
      request.fetch();
    }
  }

  // ----- site info ---------------

  /**
   * Gets the navigation group links cached for the current hash.
   * @return map of group navigation items.
   */
  public static Map<String, MenuItem2> getNavigationGroupLinks() {
    if (navigationGroupLinks == null) {
      if (AppPreferences.isModernApi()) {
        // The labelled block lets early exits skip parsing yet still reach the final return.
        checkGroupLinks: {
          String json = getSavedString("NavigationGroupLinks", null);
          if (json != null) {
            try {
              JsonFactory jf = new JsonFactory();
              jf.setCodec(new ObjectMapper(jf));
              JsonParser jp = jf.createParser(json);
              JsonNode node = jp.readValueAsTree();
              if (node == null || node.isNull()) {
                break checkGroupLinks;
              }

              String apiHash = node.fieldNames().next();

              // A mismatched hash deletes the stale entry, so it is not parsed again on later
              // calls.
              if (apiHash != null && (siteConfigApiHash == null || (siteConfigApiHash != null && siteConfigApiHash.equals(apiHash)))) {

                node = node.get(apiHash);
                if (node == null || node.isNull()) {
                  break checkGroupLinks;
                }

                // Modern and legacy data use different parsers: SiteConfigRequest here, MenuParser
                // in the legacy branch.
                navigationGroupLinks = SiteConfigRequest.parseNavigationGroupLinks(node);
                navigationGroupLinks.size();
              } else {
                removeSavedString("NavigationGroupLinks");
              }
            } catch (Exception e) {
              Log.e(TAG, "Error loading navigation group links from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
            }
          }
        }
      } else {
        String json = getSavedString("LegacyNavigationGroupLinks", null);
        if (json != null) {
          try {
            JsonFactory jf = new JsonFactory();
            jf.setCodec(new ObjectMapper(jf));
            JsonParser jp = jf.createParser(json);
            JsonNode node = jp.readValueAsTree();
            if (node == null || node.isNull()) {
              return navigationGroupLinks;
            }

            // This local shadows the static field, which is why the check below qualifies it as
            // SiteConfig.stateHash.
            String stateHash = node.fieldNames().next();

            if (stateHash != null && (SiteConfig.stateHash == null || (SiteConfig.stateHash != null && SiteConfig.stateHash.equals(stateHash)))) {

              node = node.get(stateHash);
              if (node == null || node.isNull()) {
                return navigationGroupLinks;
              }

              navigationGroupLinks = MenuParser.parseGroupLinks(node);
              navigationGroupLinks.size();
            } else {
              removeSavedString("LegacyNavigationGroupLinks");
            }
          } catch (Exception e) {
            Log.e(TAG, "Error loading legacy navigation group links from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
          }
        }
      }
    }

    return navigationGroupLinks;
  }

  /**
   * Saves the navigation group links under the current hash.
   * @param node
   */
  public static void saveNavigationGroupLinks(JsonNode node) {
    // Nothing is saved for a JSON null, or while the relevant hash is unknown.
    if (node.isNull()) {
      return;
    }

    try {
      JsonFactory jf = new JsonFactory();
      ObjectMapper om = new ObjectMapper(jf);
      ObjectNode on = om.createObjectNode();

      if (AppPreferences.isModernApi()) {
        // getSiteConfigApiHash may first load the hash from storage, so a hash saved in an earlier
        // session still keys the entry.
        String apiHash = getSiteConfigApiHash();
        if (apiHash != null) {
          on.set(apiHash, node);
          saveString("NavigationGroupLinks", on.toString());
        }
      } else {
        String stateHash = getStateHash();
        if (stateHash != null) {
          on.set(stateHash, node);
          saveString("LegacyNavigationGroupLinks", on.toString());
        }

      }
    } catch (Exception e) {
      Log.e(TAG, "Error saving navigation group links: " + e.toString());
    }
  }

  public static MenuModel getUserMenu() {
    // Legacy mode never loads from storage and returns only the in-memory menu.
    if (AppPreferences.isModernApi()) {
      if (userMenuId == null || userMenu == null) {
        String json = getSavedString("UserMenu", null);
        if (json != null) {
          try {
            JsonFactory jf = new JsonFactory();
            jf.setCodec(new ObjectMapper(jf));
            JsonParser jp = jf.createParser(json);
            JsonNode node = jp.readValueAsTree();
            if (node == null || node.isNull()) {
              return userMenu;
            }

            // The saved object is {menuId: menuJson}; its key becomes userMenuId without being
            // compared with the current id.
            String menuId = node.fieldNames().next();
            if (menuId == null) {
              return userMenu;
            }

            node = node.get(menuId);
            if (node == null || node.isNull()) {
              return userMenu;
            }

            MenuModel menu = MenuFactory.fromJson(node);
            userMenuId = menuId;
            userMenu = menu;
          } catch (Exception e) {
            Log.e(TAG, "Error loading user menu data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
          }
        }
      }
    }

    return userMenu;
  }

  /**
   * The menu is only kept in memory and pushed to listeners; nothing is persisted here.
   */
  public static void setUserMenu(MenuModel newUserMenu) {
    userMenu = newUserMenu;

    if (!menuListeners.isEmpty()) {
      for (MenuListener listener : menuListeners) {
        if (listener != null) {
          listener.userMenuUpdate(userMenu);
        }
      }
    } else {
      Log.w(TAG, "User menu data updated - no listeners");
    }
  }

  public static MenuModel getNavigationMenu() {
    // Same storage format and rules as getUserMenu, under the NavigationMenu key.
    if (AppPreferences.isModernApi()) {
      if (navigationMenuId == null || navigationMenu == null) {
        String json = getSavedString("NavigationMenu", null);
        if (json != null) {
          try {
            JsonFactory jf = new JsonFactory();
            jf.setCodec(new ObjectMapper(jf));
            JsonParser jp = jf.createParser(json);
            JsonNode node = jp.readValueAsTree();
            if (node == null || node.isNull()) {
              return navigationMenu;
            }

            String menuId = node.fieldNames().next();
            if (menuId == null) {
              return navigationMenu;
            }

            node = node.get(menuId);
            if (node == null || node.isNull()) {
              return navigationMenu;
            }

            MenuModel menu = MenuFactory.fromJson(node);
            navigationMenuId = menuId;
            navigationMenu = menu;
          } catch (Exception e) {
            Log.e(TAG, "Error loading navigation menu data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
          }
        }
      }
    }

    return navigationMenu;
  }

  /**
   * Pushes the menu to every non-null listener, or logs when none are registered.
   */
  public static void setNavigationMenu(MenuModel newNavigationMenu) {
    navigationMenu = newNavigationMenu;

    if (!menuListeners.isEmpty()) {
      for (MenuListener listener : menuListeners) {
        if (listener != null) {
          listener.navigationMenuUpdate(navigationMenu);
        }
      }
    } else {
      Log.w(TAG, "Navigation menu data updated - no listeners");
    }
  }

  public static void setUserMenuId(String id) {
    if (AppPreferences.isModernApi()) {
      // On a new id the saved menu is deleted if one is loaded, and a fresh "user" menu is
      // requested.
      if (userMenuId == null || (userMenuId != null && !userMenuId.equals(id))) {
        userMenuId = id;

        if (userMenu != null) {
          removeSavedString("UserMenu");
        }

        MenusRequest request = new MenusRequest("user");
        request.fetch();
      }
    }
  }

  public static void setNavigationMenuId(String id) {
    if (AppPreferences.isModernApi()) {
      // Same as setUserMenuId for the "navigation" menu and its saved entry.
      if (navigationMenuId == null || (navigationMenuId != null && !navigationMenuId.equals(id))) {
        navigationMenuId = id;

        if (navigationMenu != null) {
          removeSavedString("NavigationMenu");
        }

        MenusRequest request = new MenusRequest("navigation");
        request.fetch();
      }
    }
  }

  public static String getSiteConfigApiHash() {
    // Loads the saved hash in either API mode, unlike getStateHash.
    if (siteConfigApiHash == null) {
      String savedSiteConfigApiHash = getSavedString("LastKnownSiteConfigAPIHash", null);
      if (savedSiteConfigApiHash != null) {
        siteConfigApiHash = savedSiteConfigApiHash;
      }
    }

    return siteConfigApiHash;
  }

  /**
   * @return The current theme, loaded from persistent storage if it was saved under the current
   *         hash.
   */
  public static ThemeConfig getTheme() {
    if (siteTheme == null) {
      if (AppPreferences.isModernApi()) {
        String json = getSavedString("SiteTheme", null);
        if (json != null) {
          try {
            ThemeConfig theme = new ThemeConfig();
            JsonFactory jf = new JsonFactory();
            jf.setCodec(new ObjectMapper(jf));
            JsonParser jp = jf.createParser(json);
            JsonNode node = jp.readValueAsTree();
            if (node == null || node.isNull()) {
              return siteTheme;
            }

            String apiHash = node.fieldNames().next();

            // Accepted when no hash is known yet or it matches; otherwise the stale entry is
            // removed.
            if (apiHash != null && (siteConfigApiHash == null || (siteConfigApiHash != null && siteConfigApiHash.equals(apiHash)))) {

              node = node.get(apiHash);
              if (node == null || node.isNull()) {
                return siteTheme;
              }

              theme.loadFromJson(node);
              // The theme is published through setTheme and saved again under the current hash
              // before finishLoading is called on it.
              SiteConfig.setTheme(theme);
              saveTheme(node);
              theme.finishLoading();
            } else {
              removeSavedString("SiteTheme");
            }
          } catch (Exception e) {
            Log.e(TAG, "Error loading theme data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
          }
        }
      } else {
        String json = getSavedString("LegacySiteTheme", null);
        if (json != null) {
          try {
            ThemeConfig theme = new ThemeConfig();
            JsonFactory jf = new JsonFactory();
            jf.setCodec(new ObjectMapper(jf));
            JsonParser jp = jf.createParser(json);
            JsonNode node = jp.readValueAsTree();
            if (node == null || node.isNull()) {
              return siteTheme;
            }

            // The local shadows the static field, hence the SiteConfig.stateHash qualifier below.
            String stateHash = node.fieldNames().next();

            if (stateHash != null && (SiteConfig.stateHash == null || (SiteConfig.stateHash != null && SiteConfig.stateHash.equals(stateHash)))) {

              node = node.get(stateHash);
              if (node == null || node.isNull()) {
                return siteTheme;
              }

              theme.loadFromJson(node);
              SiteConfig.setTheme(theme);
              saveTheme(node);
              theme.finishLoading();
            } else {
              removeSavedString("LegacySiteTheme");
            }
          } catch (Exception e) {
            Log.e(TAG, "Error loading theme data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
          }
        }
      }
    }

    return siteTheme;
  }

  public static void saveTheme(JsonNode node) {
    // Nothing is saved for a JSON null, or while the relevant hash is unknown.
    if (node.isNull()) {
      return;
    }

    try {
      JsonFactory jf = new JsonFactory();
      ObjectMapper om = new ObjectMapper(jf);
      ObjectNode on = om.createObjectNode();

      if (AppPreferences.isModernApi()) {
        String apiHash = getSiteConfigApiHash();
        if (apiHash != null) {
          on.set(apiHash, node);
          saveString("SiteTheme", on.toString());
        }

      } else {
        String stateHash = getStateHash();
        if (stateHash != null) {
          on.set(stateHash, node);
          saveString("LegacySiteTheme", on.toString());
        }

      }

    } catch (Exception e) {
      Log.e(TAG, "Error saving theme data: " + e.toString());
    }
  }

  /**
   * @return The number of unread messages the current user has, or -1 if it is not known.
   */
  public static int getUnreadMessageCount() {
    // For example, a saved "5" returns 5, while "abc" or legacy mode returns -1.
    if (AppPreferences.isModernApi()) {
      if (unreadMessageCount == null) {
        unreadMessageCount = getSavedString("LastKnownUnreadMessageCount", null);
      }

      if (unreadMessageCount != null) {
        try {
          return Integer.parseInt(unreadMessageCount);
        } catch (Exception e) {
          e.toString();
        }
      }
    }

    return -1;
  }

  public static MutableRenviTro getNavbarImage() {
    // Built once from the saved navbarImage string and cached; it throws if RenviTroCreator has
    // not been set up.
    if (navbarImage == null) {
      String image = getSavedString("navbarImage", null);
      if (image != null) {
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
          throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        navbarImage = new RenviTroImpl(image, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
      }
    }

    return navbarImage;
  }

  @Override
  public String toString() {
    // Falls back to "NO BASE URL" when no site is selected.
    return (baseUrl != null ? baseUrl : "NO BASE URL") + " (" + super.toString() + ")";
  }

  public static volatile String loginHash;
  public static volatile String authority;

  // Site define variables
  public static volatile String homeUrl;
  /**
   * Reset to "" rather than null when the base url is cleared.
   */
  public static volatile String authFailedUrl = "";
  public static volatile String baseUrl;
  public static volatile String siteTitle = "";

  // State variables
  public static volatile String deployHash;
  public static volatile String messagingModuleId;
  public static volatile String navigationMenuId;
  /**
   * Name of the per-site prefs file, derived in setBaseUrl; null until a site is selected or after
   * an empty url.
   */
  public static volatile String prefsName;
  public static volatile String siteConfigApiHash;
  public static volatile String siteHomeHasNavigation = null;
  public static volatile String stateHash;
  public static volatile String unreadMessageCount;
  public static volatile String userMenuId;

  // Site loaded variables.
  public static volatile MenuModel navigationMenu;
  public static volatile MutableRenviTro navbarImage;
  public static volatile Map<String, MenuItem2> navigationGroupLinks;
  public static volatile ThemeConfig siteTheme;

  public static volatile MenuModel userMenu;

  // Systems
  public static final ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
  /**
   * Created while the class initialises, when siteTheme is still null; setTheme pushes later
   * values.
   */
  public static volatile MutableStateFlow<ThemeConfig> themeState = StateFlowKt.MutableStateFlow(siteTheme);
  /**
   * Shared by every caller of addMenuListener and emptied when the base url is cleared.
   */
  public static final ArrayList<MenuListener> menuListeners = new ArrayList<MenuListener>();

  // Site constructor
  public SiteConfig(String url) throws MalformedURLException {
    // A null url leaves all current state unchanged.
    if(url == null) {
      return;
    }
    setBaseUrl(url);

    String siteInfoCache = getSavedString("SiteInfo", null);
    if (siteInfoCache != null) {
      try {
        JSONObject json = new JSONObject(siteInfoCache);
        // getString throws when "title" is missing; the catch logs it and leaves homeUrl
        // unchanged.
        siteTitle = json.getString("title");

        if (json.has("homeURL")) {
          homeUrl = json.getString("homeURL");
        } else {
          Log.w(TAG, "no home url in saved JSON");
          // Without a saved home url the default Tordelor url is used.
          homeUrl = TordelorApplication.getTordelorUrl();
        }
      } catch (Exception e) {
        Log.w(TAG, "Error parsing saved site: " + e.toString());
      }
    }
  }

  public static String getMessagingModuleId() {
    // Lazily loaded from the per-site file and cached once found.
    if (messagingModuleId == null) {
      String savedId = getSavedString("MessagingModuleId", null);
      if (savedId != null) {
        messagingModuleId = savedId;
      }
    }

    return messagingModuleId;
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so a checked exception escapes without a throws clause;
    // the RuntimeException return type lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }
}
