/*
 * Abstract binding base that exposes the custom toolbar view and holds a ToolbarViewModel for
 * implementations to bind against.
 */
package app.databinding;

import android.view.View;

public abstract class ToolbarBaseBinding extends androidx.databinding.ViewDataBinding {
    public app.navigation.ToolbarViewModel mViewModel;
    public final welbemex.tordelor.views.Toolbar toolbar;

    public ToolbarBaseBinding(Object bindingComponent, View root, int localFieldCount
        , welbemex.tordelor.views.Toolbar toolbar
        ) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
    }
}
