/*
 * Holds the screen layout's four swappable parts as MutableLiveData: content page, toolbar, bottom
 * navigation and navigation menu. Each part stays empty until it is assigned.
 */
package app.content.navigation2

import androidx.lifecycle.MutableLiveData
import app.nav.BottomNavigationViewModel
import app.navigation.ToolbarViewModel
import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

class ScreenViewModel : LayoutViewModel(R.layout.screen_view_model) {
    val contentPages = MutableLiveData<LayoutViewModel>()
    val screenState = MutableLiveData<ToolbarViewModel>()
    val screenBar = MutableLiveData<BottomNavigationViewModel>()
    val menu = MutableLiveData<NavigationMenuViewModel>()
}
