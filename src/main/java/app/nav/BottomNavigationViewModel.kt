/*
 * Holds the bottom bar's observable state: the menu items, the selected tab index, the theme and
 * the per-tab badges. Badges come from whichever LiveData was last posted into
 * badgeConfigurationsSource, and views observe badges rather than the source. Swapping the inner
 * LiveData therefore changes the badge stream without views having to rebind.
 */
package app.nav

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.navigation.model.LayoutViewModel
import app.navigation.model.MenuItemViewModel
import app.theme.BottomTabBarTheme
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.Flow

class BottomNavigationViewModel(
    menuItemViewModels: List<MenuItemViewModel>,
    bottomTabBarTheme: Flow<BottomTabBarTheme>
) :
    LayoutViewModel(R.layout.bottom_navigation_view_model) {

    val badgeConfigurationsSource =
        MutableLiveData<LiveData<List<BadgeState>>>()
    /**
     * Emits nothing until badgeConfigurationsSource holds a value; after that, switchMap drops the
     * previous inner LiveData and mirrors only the newest one.
     */
    val badges: LiveData<List<BadgeState>> =
        badgeConfigurationsSource.switchMap { configurations -> configurations }

    val selectedTabIndex = MutableLiveData<Int>()
    val menuItems = MutableLiveData(menuItemViewModels)
    /**
     * The theme flow is collected only while this LiveData has active observers.
     */
    val theme = bottomTabBarTheme.asLiveData()

    // True when the menu has more than one menu item.
    val hasMultipleItems = menuItems.map { it.size > 1 }
}
