/*
 * A layout view model that holds a list of child models and exposes the mutable selection through
 * the read-only selectedItem.
 */
package app.content.navigation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

class WebViewViewModel(
) : LayoutViewModel(R.layout.content_view_model) {
    val items = MutableLiveData<List<LayoutViewModel>>(mutableListOf())
    val mutableSelectedItem = MutableLiveData<LayoutViewModel>()
    val selectedItem: LiveData<LayoutViewModel> = mutableSelectedItem

    init {
        // The observer has no lifecycle owner, so PageListObserver gets every change, starting
        // with the initial empty list.
        items.observeForever(PageListObserver(this))
    }
}
