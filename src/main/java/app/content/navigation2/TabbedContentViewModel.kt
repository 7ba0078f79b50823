/*
 * Exposes the site theme as LiveData and picks the view model in menuSections at selectedTabIndex
 * as the current tab.
 */
package app.content.navigation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.navigation.model.LayoutViewModel
import app.theme.SiteTheme
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.Flow

class TabbedContentViewModel(siteTheme: Flow<SiteTheme>) : LayoutViewModel(R.layout.tabbed_content_view_model) {
    val siteThemeData: LiveData<SiteTheme> = siteTheme.asLiveData()
    val menuSections = MutableLiveData<List<LayoutViewModel>>(emptyList())
    /**
     * Starts at 0. Because getOrNull is used, an out-of-range index gives a null tab rather than
     * throwing.
     */
    val selectedTabIndex = MutableLiveData(0)
    val tabs: LiveData<LayoutViewModel?> = MediatorLiveData<LayoutViewModel?>().apply {
        // The !! assumes selectedTabIndex is never set to null. Example: with three sections and
        // index 5, the tab is null.
        addSource(menuSections) { t -> this.value = t.getOrNull(selectedTabIndex.value!!) }
        addSource(selectedTabIndex) { t -> this.value = menuSections.value?.getOrNull(t) }
    }
}
