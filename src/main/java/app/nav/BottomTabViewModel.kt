/*
 * Tab-level view model that reuses the bottom navigation's layout id and selected index, and adds
 * its own stream of tab-reset events.
 */
package app.nav

import androidx.lifecycle.MutableLiveData
import app.navigation.model.LayoutViewModel

class BottomTabViewModel(
        val bottomNavigationViewModel: BottomNavigationViewModel,
        val getDrawableIdByTabName: (String) -> Int
) :
        LayoutViewModel(bottomNavigationViewModel.layoutId) {

    /**
     * The same LiveData instance, not a copy, so a write through either view model is seen by
     * both.
     */
    val selectedTabIndex = bottomNavigationViewModel.selectedTabIndex
    val resetTabEvents = MutableLiveData<ResetTab>()
}
