/*
 * Abstract data-binding base holding the NavigationMenuViewModel that NavMenuBinding sets through
 * setVariable and reads in executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.NavigationMenuViewModel;

public abstract class BaseNavMenuBinding extends ViewDataBinding {
    public NavigationMenuViewModel viewModel;

    public BaseNavMenuBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }
}
