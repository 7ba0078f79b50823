/*
 * Abstract base holding a public section header view model slot for subclasses such as
 * DividerItemBinding, which set and read it.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.NavigationMenuSectionHeaderViewModel;

public abstract class PlaceholderBinding extends ViewDataBinding {

    public NavigationMenuSectionHeaderViewModel viewModel;

    public PlaceholderBinding(Object bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
