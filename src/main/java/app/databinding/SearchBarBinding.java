/*
 * Holds the menu's SearchView, passed in by the subclass's constructor and fixed from then on, and
 * the heading view model field that the binding's generated code reads.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;

import app.content.navigation2.NavigationMenuHeadingViewModel;

/**
 * Base for the navigation menu's search bar. Subclasses set viewModel themselves.
 */
public abstract class SearchBarBinding extends ViewDataBinding {
    public NavigationMenuHeadingViewModel viewModel;
    public final SearchView searchView;

    public SearchBarBinding(Object bindingComponent, View root, int localFieldCount, SearchView searchView) {
        super(bindingComponent, root, localFieldCount);
        this.searchView = searchView;
    }
}
