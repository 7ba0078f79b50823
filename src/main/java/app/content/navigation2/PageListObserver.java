/*
 * Whenever the observed page list changes, it sets the view model's mutable selected item to the
 * last entry of getItems().getValue().
 */
package app.content.navigation2;

import java.util.List;

public final class PageListObserver implements androidx.lifecycle.Observer<List<app.navigation.model.LayoutViewModel>> {

    public final WebViewViewModel viewModel;

    public PageListObserver(WebViewViewModel webViewViewModel) {
        this.viewModel = webViewViewModel;
    }

    @Override
    public final void onChanged(List<app.navigation.model.LayoutViewModel> list) {
        WebViewViewModel viewModel = this.viewModel;
        androidx.lifecycle.MutableLiveData<app.navigation.model.LayoutViewModel> mutableLiveData = viewModel.getMutableSelectedItem();
        List<app.navigation.model.LayoutViewModel> value = viewModel.getItems().getValue();
        // An empty list sets the selection to null, while a list of three pages selects the third.
        mutableLiveData.setValue(kotlin.collections.CollectionsKt.lastOrNull(value));
    }
}
