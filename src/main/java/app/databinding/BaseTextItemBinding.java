/*
 * Abstract data-binding base holding the CloseMenuViewModel that TextItemBinding sets through
 * setVariable and uses for its title and clicks.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.presenter.usermenu.CloseMenuViewModel;

public abstract class BaseTextItemBinding extends ViewDataBinding {
    public CloseMenuViewModel itemViewModel;

    public BaseTextItemBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }
}
