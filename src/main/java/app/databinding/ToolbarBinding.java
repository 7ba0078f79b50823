/*
 * Abstract data-binding base holding a BottomNavigationViewModel in its toolbar field for
 * subclasses to set and bind.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.nav.BottomNavigationViewModel;

public abstract class ToolbarBinding extends ViewDataBinding {
    public BottomNavigationViewModel toolbar;

    public ToolbarBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }
}
