/*
 * Abstract binding base that holds the tabbed-content view model, which the container
 * implementation reads each time it rebinds.
 */
package app.databinding;

import android.view.View;

public abstract class ContainerBaseBinding extends androidx.databinding.ViewDataBinding {
    public app.content.navigation2.TabbedContentViewModel mViewModel;

    public ContainerBaseBinding(Object bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
