/*
 * Base activity that owns the toolbar, the left navigation drawer and the user-menu popup, and
 * rebuilds them whenever SiteConfig reports new menus or a new theme. onCreate inflates the
 * layout, which the "LayoutResource" launch extra can choose, finds the views, hides the toolbar
 * and locks the drawer closed. The callbacks navigationMenuUpdate, userMenuUpdate and
 * onSiteThemeUpdated build the menus on the UI thread and then call supportInvalidateOptionsMenu.
 * onPrepareOptionsMenu reads state left on views: the user MenuModel is tagged on the anchor view,
 * and the loaded user icon is tagged on the drawer layout. If a menu is still missing, tapping the
 * profile item or opening the drawer starts a background fetch instead.
 */
package app.activity;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import edu.ksom.webmobile.R;

import java.util.Objects;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.dialogs.NavbarBackgroundConfiguration;
import app.renvitro.MutableRenviTro;
import app.menu.MenuHeader;
import app.menu.MenuModel;
import app.menu.MenuSection;
import api.sequencer.MenuFooter;
import app.navigation2.FooterAdapter;
import app.navigation2.NavMenuAdapter;
import app.network.page.MenusRequest;
import app.network.page.NavigationRequest;
import app.site.SiteConfig;
import app.site.ThemeConfig;
import app.snackbar2.BusySnackbar;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.views.Toolbar;

public abstract class HostActivity extends TordelorBaseActivity implements SiteConfig.MenuListener, ThemeConfig.ThemeListener {
    public static final String TAG = HostActivity.class.getSimpleName();
    // used for dp-px conversions
    public static final float MENU_WIDTH = 280;

    /**
     * Intent extras captured in onCreate; null when the activity was started without extras.
     */
    public Bundle launchExtras;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public View leftDrawer;
    public ListView leftDrawerList;
    public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    public androidx.appcompat.widget.ListPopupWindow userMenuPopup;
    public MenuItem userMenuItem;
    /**
     * Intrinsic pixel height of the legacy user icon; setupUserMenu resizes the downloaded user
     * icon to this size in both width and height.
     */
    public int menuIconHeight;
    public BusySnackbar snackbar;
    public SearchView searchView;
    /**
     * When true, the next non-null navigation or user menu update on a ModuleActivity clears it
     * and posts one refreshNavigation.
     */
    public boolean needsModuleReset = false;
    public View drawerEmptyView;
    public View footerView;

    // ========================================
    // override methods
    // ========================================
    @Override
    public void finish() {
        super.finish();
        // Both Picasso targets are fields of this activity; cancelling them stops a late bitmap
        // from being applied to the toolbar or drawer of a finished activity.
        com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();
        picasso.cancelRequest(userIconCallback);
        picasso.cancelRequest(navIconCallback);
        // Removes this activity from SiteConfig.menuListeners so that later menu updates no longer
        // reach it.
        SiteConfig.menuListeners.remove(HostActivity.this);
    }

    /**
     * Must run after drawerLayout and toolbar are assigned, because the toggle is built on both;
     * onCreate calls it only after finding them.
     */
    public void setupDrawerToggle() {
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Re-runs onPrepareOptionsMenu so the user item reflects the current menu state
                // once the drawer is closed.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MenuModel menu = SiteConfig.getNavigationMenu();
                // With no navigation menu loaded yet, opening the drawer starts a background
                // fetch; the result is not applied here.
                if (menu == null) {
                    new NavigationFetchTask().execute();
                } else {
                    // If the user popup is showing when the drawer opens, the popup is dismissed
                    // and the options menu is not refreshed.
                    if (HostActivity.this.userMenuPopup != null && HostActivity.this.userMenuPopup.isShowing()) {
                        HostActivity.this.userMenuPopup.dismiss();
                        return;
                    }

                    supportInvalidateOptionsMenu();
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Tints the toolbar navigation icon for a dark theme and clears the tint otherwise, a null
     * theme included; both changes are posted to the UI thread. The theme, even a null one, is
     * then published to NavbarBackgroundConfiguration.backgroundRequests.
     */
    public void applyThemeColors(final ThemeConfig theme) {
        final Drawable navIcon = getToolbar() != null ? getToolbar().getNavigationIcon() : null;
        if (navIcon != null) {
            if (theme != null && theme.isDark()) {
                runOnUiThread(new ColorFilterRunnable(navIcon));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navIcon.clearColorFilter();
                    }
                });
            }
        }

        final NavbarBackgroundConfiguration navbarConfig = NavbarBackgroundConfiguration.INSTANCE;
        NavbarBackgroundConfiguration.backgroundRequests.setValue(theme);
    }

    // ====================================
    // Abstract Methods
    // ====================================
    public abstract void menuClick(View v);

    /**
     * SearchQueryListener calls this with the target built from a submitted search query.
     */
    public abstract void runSearch(MutableRenviTro renviTro);

    // ====================================
    // Implemented Methods
    // ====================================

    public BusySnackbar getSnackbar() {
        return snackbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showBottomLoader() {
        // LENGTH_INDEFINITE keeps the loader on screen until hideBottomLoader dismisses it.
        showBottomLoader(BaseTransientBottomBar.LENGTH_INDEFINITE);
    }


    /**
     * Does nothing while the activity is finishing. A new loader is built only when none is on
     * screen, so repeated calls never stack snackbars; dismissDuration takes
     * BaseTransientBottomBar duration values.
     */
    public void showBottomLoader(int dismissDuration) {
        if (isFinishing()) {
            return;
        }

        if ((snackbar == null || !snackbar.isShown())) {
            ViewGroup content = findViewById(R.id.content_frame);
            // Inflated with attachToRoot false; the BusySnackbar places the view itself.
            View loaderView = LayoutInflater.from(content.getContext()).inflate(R.layout.snackbar_loader, content, false);
            BusySnackbar loader = new BusySnackbar(content, loaderView, new BusySnackbar.BusyBoxCallback(loaderView));
            loader.setDuration(dismissDuration);
            // Stored before being shown, so isLoadingNow and hideBottomLoader see the new loader.
            snackbar = loader;
            // Zero padding lets the loader layout fill the snackbar view edge to edge.
            loader.getView().setPadding(0, 0, 0, 0);
            snackbar.show();
        }
    }


    /**
     * For a ModuleActivity whose current fragment is attached, navigation is refreshed even when
     * no loader is showing. The snackbar field is not cleared, and showBottomLoader replaces it
     * once it is hidden.
     */
    public void hideBottomLoader() {
        if (isFinishing()) {
            return;
        }

        Fragment current;
        if (this instanceof ModuleActivity) {
            ModuleActivity activity = (ModuleActivity) this;
            current = activity.currentFragment();
            if ((current != null) && current.isAdded()) {
                activity.refreshNavigation();
            }
        }

        if (snackbar == null) {
            return;
        }

        if (snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * True only while the most recently created loader is on screen.
     */
    public boolean isLoadingNow() {
        return (this.getSnackbar() != null && this.getSnackbar().isShown());
    }

    @Override
    public void onSiteThemeUpdated() {
        final String tag = TAG;

        ThemeConfig theme = SiteConfig.getTheme();
        applyThemeColors(theme);
        if ((this.toolbar != null) && (theme != null)) {
            final NavbarBackgroundConfiguration navbarConfig = NavbarBackgroundConfiguration.INSTANCE;
            NavbarBackgroundConfiguration.backgroundRequests.setValue(theme);
            this.toolbar.setTitleTextColor(theme.titleColor);

            String taskTitle = this.getTitle() == null ? "" : this.getTitle().toString();
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(taskTitle, null, theme.taskColor);
            this.setTaskDescription(taskDesc);

            // set background
            drawerLayout.setBackgroundColor(theme.backgroundColor);
            leftDrawer.setBackgroundColor(theme.backgroundColor);
            leftDrawerList.setBackgroundColor(theme.backgroundColor);

            // navigation menus
            if (SiteConfig.getNavigationMenu() != null) {
                this.navigationMenuUpdate(SiteConfig.getNavigationMenu());
            }
            if (SiteConfig.getUserMenu() != null) {
                this.userMenuUpdate(SiteConfig.getUserMenu());
            }

            // recolor menu which was already created
            if (this.userMenuPopup != null) {
                // An existing popup keeps its old background, so a freshly tinted copy of
                // bg_usermenu is set; MULTIPLY scales each pixel of the drawable by the theme
                // background color.
                Drawable background = this.getResources().getDrawable(R.drawable.bg_usermenu);
                background.setColorFilter(new PorterDuffColorFilter(theme.backgroundColor, PorterDuff.Mode.MULTIPLY));
                this.userMenuPopup.setBackgroundDrawable(background);
            }

            // run refresh on ui thread after the other updates have been queued
            this.runOnUiThread(new Runnable() {
                public void run() {
                    HostActivity.this.toolbar.invalidate();
                    HostActivity.this.supportInvalidateOptionsMenu();
                }
            });
        } else {
            // Reached when the toolbar or the theme is null.
            Log.w(tag, "No action bar, no change");
        }
    }

    /**
     * Kept in a field because Picasso holds targets weakly. On success the bitmap is stored as a
     * tag on drawerLayout under R.id.drawer_layout, where onPrepareOptionsMenu picks it up as the
     * user icon; on failure the default icon stays and only a log line is written.
     */
    public final com.squareup.picasso.Target userIconCallback = new com.squareup.picasso.Target() {
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e(TAG, "picasso profile usermenu callback fail");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
            drawerLayout.setTag(R.id.drawer_layout, new BitmapDrawable(HostActivity.this.getResources(), bitmap));
            HostActivity.this.supportInvalidateOptionsMenu();
        }
    };
    /**
     * Replaces the toolbar navigation icon with the loaded bitmap; the new drawable has no
     * dark-theme tint until applyThemeColors runs again.
     */
    public final com.squareup.picasso.Target navIconCallback = new com.squareup.picasso.Target() {
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e(TAG, "picasso profile navtarget callback fail");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
            HostActivity.this.toolbar.setNavigationIcon(new BitmapDrawable(HostActivity.this.getResources(), bitmap));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The height is read from the legacy icon before any content is set, since only the
        // drawable resource is needed.
        Drawable menuIcon = getResources().getDrawable(R.drawable.menu_user_legacy);
        menuIconHeight = menuIcon.getIntrinsicHeight();
        launchExtras = getIntent().getExtras();
        // The drawer views found below are used without null checks, so any layout passed in must
        // provide them; only the toolbar is optional.
        if (launchExtras != null && launchExtras.containsKey("LayoutResource")) {
            setContentView(launchExtras.getInt("LayoutResource"));
        } else {
            setContentView(R.layout.activity_module);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        leftDrawerList = findViewById(R.id.left_drawer_list);

        final View emptyView = findViewById(R.id.left_drawer_empty);
        // The empty view shows while the drawer list has no items, such as before the navigation
        // menu arrives.
        leftDrawerList.setEmptyView(emptyView);

        toolbar = findViewById(R.id.toolbar);

        // the layout we are using may not have a toolbar
        if (toolbar != null) {
            // The toolbar is still registered as the support action bar so the options menu
            // callbacks work, but it starts invisible with the action bar hidden.
            toolbar.setVisibility(View.INVISIBLE);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        setupDrawerToggle();
        // prevent nav drawer from being dragged open,
        // it can still be opened and closed from the app code
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu expects the user item at index 0 of this menu.
        getMenuInflater().inflate(R.menu.menu_module_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Set the user menu item text and icon, if it was retrieved
        userMenuItem = menu.getItem(0);

        // setupUserMenu tags the anchor with the user MenuModel, so a missing tag means the user
        // menu is not ready yet.
        View anchor = findViewById(R.id.anchor);
        if (anchor.getTag() != null) {
            MenuModel userMenu = (MenuModel) findViewById(R.id.anchor).getTag();

            userMenuItem.setEnabled(true);
            // The short title is preferred; the content description copies the title for
            // accessibility services.
            String title = userMenu.getShortTitle() != null ? userMenu.getShortTitle() : userMenu.getTitle();
            userMenuItem.setTitle(title);
            androidx.core.view.MenuItemCompat.setContentDescription(userMenuItem, title);
            // set user icon or default icon
            if (drawerLayout.getTag(R.id.drawer_layout) != null) {
                userMenuItem.setIcon((Drawable) drawerLayout.getTag(R.id.drawer_layout));
            } else {
                ThemeConfig theme = SiteConfig.getTheme();
                if (theme != null && theme.isDark()) {
                    userMenuItem.setIcon(R.drawable.menu_user_dark);
                } else {
                    userMenuItem.setIcon(R.drawable.menu_user);
                }
            }

            if (userMenuItem != null && userMenuItem.getIcon() != null) {
                userMenuItem.getIcon().invalidateSelf();
            }
        } else {
            // The item is disabled only while the navigation menu is missing; once that exists it
            // stays enabled, so a tap can fetch the user menu.
            if (SiteConfig.getNavigationMenu() == null) {
                userMenuItem.setEnabled(false);
            }
        }

        if (leftDrawerList != null) {
            leftDrawerList.invalidate();
        }
        leftDrawer.invalidate();

        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // syncState matches the drawer indicator to the restored open or closed state. A theme
        // already held by SiteConfig is then applied to the navigation icon and the navbar
        // background.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        if (SiteConfig.getTheme() != null) {
            this.applyThemeColors(SiteConfig.getTheme());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // Forwarded so the toggle's indicator is rebuilt for the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // User Menu clicked
        if (item.getItemId() == R.id.menu_profile) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer, true);
            }

            if (SiteConfig.getNavigationMenu() == null) {
                new NavigationFetchTask().execute();
                return false;
            } else if (SiteConfig.getUserMenu() == null) {
                new UserMenuFetchTask().execute();
                return false;
            } else if (userMenuPopup != null) {
                // show comes before getListView because the popup creates its list only when
                // shown; the later show applies the new adapter and padding.
                userMenuPopup.show();
                ListView dropdown = userMenuPopup.getListView();
                if (dropdown != null && SiteConfig.getUserMenu() != null) {
                    MenuModel userMenuModel = SiteConfig.getUserMenu();
                    if (userMenuModel != null) {
                        dropdown.setContentDescription(userMenuModel.getTitle());
                    }

                    NavMenuAdapter adapter = new NavMenuAdapter(userMenuModel, false);

                    // With accessibility enabled, a close button row whose action is
                    // DismissMenuAction is appended after the menu items.
                    if (AppExtensionsKt.isAccessibilityEnabled(this)) {
                        dropdown.setAdapter(new FooterAdapter(adapter, adapter.getViewTypeCount(), R.layout.user_menu_close_button,
                                HostActivity.this.getString(R.string.close_menu),
                                new DismissMenuAction(this)));
                    } else {
                        dropdown.setAdapter(adapter);
                    }

                    int padding = getResources().getInteger(R.integer.menuPadding);
                    // Horizontal padding is 4 raw pixels, and vertical padding is the menuPadding
                    // integer, also applied as pixels.
                    dropdown.setPadding(4, padding, 4, padding);
                }
                userMenuPopup.show();
                return true;
            }
            return false;
        }

        // the drawer toggle handles the home button
        androidx.appcompat.app.ActionBarDrawerToggle toggle = drawerToggle;
        Objects.requireNonNull(toggle);
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Finds which menu a clicked item belongs to from its tags. Drawer items have no plain tag and
     * carry their target under R.id.left_drawer_list, so the drawer is closed. User menu items
     * carry the target as the plain tag, so the popup is dismissed, which assumes it exists.
     */
    public MutableRenviTro getMenuTagRenviTro(View view) {
        MutableRenviTro newRenviTro;
        // figure out which menu this is for
        if (view.getTag() == null) {
            // Close the drawer if it's open
            drawerLayout.closeDrawer(leftDrawer, true);
            newRenviTro = (MutableRenviTro) view.getTag(R.id.left_drawer_list);
        } else {
            // Close the user info menu
            userMenuPopup.dismiss();
            newRenviTro = (MutableRenviTro) view.getTag();
        }

        return newRenviTro;
    }


    // ====================================
    // Methods
    // ====================================
    public static class UserMenuFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            if (AppPreferences.isRegistered()) {
                new MenusRequest("user").fetch();
            } else {
                new NavigationRequest().fetch();
            }
            return null;
        }
    }

    /**
     * Same as UserMenuFetchTask but requests the "navigation" menus for registered users.
     */
    public static class NavigationFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            if (AppPreferences.isRegistered()) {
                new MenusRequest("navigation").fetch();
            } else {
                new NavigationRequest().fetch();
            }
            return null;
        }
    }

    @Override
    public void navigationMenuUpdate(MenuModel menu) {
        if (menu != null) {
            if (needsModuleReset && this instanceof ModuleActivity) {
                final ModuleActivity activity = (ModuleActivity) this;
                needsModuleReset = false;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.refreshNavigation();
                    }
                });
            }

            setupNavigationMenu(menu);
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void userMenuUpdate(MenuModel menu) {
        if (menu != null) {
            if (needsModuleReset && this instanceof ModuleActivity) {
                final ModuleActivity activity = (ModuleActivity) this;
                needsModuleReset = false;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.refreshNavigation();
                    }
                });
            }

            setupUserMenu(menu);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns without building anything while the application is not initialized or no theme is
     * loaded; onSiteThemeUpdated calls navigationMenuUpdate again once a theme arrives. The search
     * hint is null when the menu has no header, and the list itself is built by UpdateNavMenuTask
     * on the UI thread.
     */
    public void setupNavigationMenu(final MenuModel menu) {
        final String tag = TAG;
        if (!TordelorApplication.initialized) {
            return;
        }

        final ThemeConfig theme = SiteConfig.getTheme();
        if (theme == null) {
            Log.w(tag, "no theme, need to wait for the theme");
            return;
        }

        final MenuFooter menuSection = menu.getFooter();

        final MenuHeader searchTemplate = menu.getHeader();
        final SpannableStringBuilder searchHint =
                searchTemplate != null
                        ? new SpannableStringBuilder(searchTemplate.placeholder)
                        : null;

        // Theme, header, hint and footer are captured now, so the task uses these values even if
        // SiteConfig changes before it runs.
        runOnUiThread(new UpdateNavMenuTask(this, menu, searchTemplate, theme, searchHint, menuSection));
    }

    public void setupUserMenu(final MenuModel menu) {
        if (!TordelorApplication.initialized) {
            return;
        }

        // A null menu drops the popup reference, and a profile tap then returns false until a
        // later non-null menu creates a new popup.
        if (menu != null) {
            Drawable background = this.getResources().getDrawable(R.drawable.bg_usermenu);
            if (SiteConfig.getTheme() != null) {
                background.setColorFilter(new PorterDuffColorFilter(SiteConfig.getTheme().backgroundColor, PorterDuff.Mode.MULTIPLY));
            }

            final Drawable finalBG = background;
            // 280 dp in pixels; for example, at density 2.0 the popup is 560 px wide.
            final float width = MENU_WIDTH * this.getResources().getDisplayMetrics().density;
            runOnUiThread(new Runnable() {
                public void run() {
                    // Loads the header icon at menuIconHeight square into userIconCallback, which
                    // stores it for onPrepareOptionsMenu.
                    com.squareup.picasso.RequestCreator picassoRequest = com.squareup.picasso.Picasso.get().load(menu.getHeaderUrl().getModule());
                    picassoRequest.resize(HostActivity.this.menuIconHeight, HostActivity.this.menuIconHeight);
                    picassoRequest.placeholder(R.drawable.menu_user_legacy);
                    picassoRequest.into(HostActivity.this.userIconCallback);
                    // The popup is created only once; later calls reuse it and refresh only the
                    // title, the background and the anchor tag.
                    if (HostActivity.this.userMenuPopup == null) {
                        HostActivity.this.userMenuPopup = new androidx.appcompat.widget.ListPopupWindow(HostActivity.this, null, R.attr.listPopupWindowStyle, 0);
                        HostActivity.this.userMenuPopup.setModal(true);
                        HostActivity.this.userMenuPopup.setAnchorView(HostActivity.this.findViewById(R.id.anchor));
                        HostActivity.this.userMenuPopup.setWidth((int) width);
                    }


                    if (HostActivity.this.userMenuItem != null) {
                        String title = menu.getShortTitle() != null ? menu.getShortTitle() : menu.getTitle();
                        HostActivity.this.userMenuItem.setTitle(title);
                        androidx.core.view.MenuItemCompat.setContentDescription(HostActivity.this.userMenuItem, title);
                    }
                    HostActivity.this.userMenuPopup.setBackgroundDrawable(finalBG);
                    // This tag is what onPrepareOptionsMenu checks to enable and label the user
                    // item.
                    HostActivity.this.findViewById(R.id.anchor).setTag(menu);
                }
            });
        } else {
            if (userMenuPopup != null) {
                userMenuPopup = null;
            }
        }
    }

}
