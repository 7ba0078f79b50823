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

        boolean enabled = menuItemViewModel.enabled;
        if (enabled) {
            // Tapping the already selected item runs the item's action
            boolean selectNormal = navigationView.getSelectedItemId() == item.getItemId();
            if (selectNormal) {
                e.o.b.l<MenuItemViewModel, e.j> action = menuItemViewModel.action;
                if (action != null) {
                    action.o(menuItemViewModel);
                }
            }
        }

        return !enabled;
    }
}
