/*
 * Abstract binding base holding the web-view view model, whose selected item the frame
 * implementation pushes into its frame layout.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class FrameBaseBinding extends ViewDataBinding {
    public app.content.navigation2.WebViewViewModel mViewModel;

    public FrameBaseBinding(Object bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
