/*
 * Click listener for a bottom navigation menu item, backed by the item's view model. A disabled
 * item's click is consumed. An enabled item's click is passed on for normal selection, and if that
 * item is already selected, its optional action runs first.
 */
package app.ui.bindings;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.navigation.model.MenuItemViewModel;

/** Helps the bottom nav detect selection of the active item. */
public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final MenuItemViewModel menuItemViewModel;
    public final BottomNavigationView navigationView;

    public MenuItemClickListener(MenuItemViewModel menuItemViewModel, BottomNavigationView navigationView) {
        this.menuItemViewModel = menuItemViewModel;
        this.navigationView = navigationView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MenuItemViewModel menuItemViewModel = this.menuItemViewModel;
        BottomNavigationView navigationView = this.navigationView;

        boolean enabled = menuItemViewModel.getEnabled();
        if (enabled) {
            // Tapping the already selected item runs the item's action
            boolean selectNormal = navigationView.getSelectedItemId() == item.getItemId();
            if (selectNormal) {
                // The action may be null, in which case reselecting the item does nothing extra.
                kotlin.jvm.functions.Function1<MenuItemViewModel, kotlin.Unit> action = menuItemViewModel.getAction();
                if (action != null) {
                    action.invoke(menuItemViewModel);
                }
            }
        }

        // Returning true for a disabled item consumes the click, so the navigation view does not
        // select it; returning false lets normal selection go ahead.
        return !enabled;
    }
}
