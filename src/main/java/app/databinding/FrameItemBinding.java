/*
 * Abstract base for bindings driven by a WebContentViewModel. It holds the public view model slot
 * and the final container frame, which subclasses map from their layout and pass in.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.WebContentViewModel;

public abstract class FrameItemBinding extends ViewDataBinding {

    public WebContentViewModel viewModel;
    public final FrameLayout container;

    public FrameItemBinding(Object bindingComponent, View root, int localFieldCount
        , FrameLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }
}
