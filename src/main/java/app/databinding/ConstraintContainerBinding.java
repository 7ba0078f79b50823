/*
 * Binds a WebContentViewModel onto a constraint layout that holds two frame layouts. The inherited
 * container receives the view model's internal browser control and takes its visibility from the
 * native-browser flag. The page-not-found frame receives the web view view model. setVariable
 * stores the view model, raises a dirty bit and schedules executeBindings, which takes and clears
 * the bits under the object lock before it writes to the views.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.content.navigation2.InternalBrowserControlViewModel;
import app.content.navigation2.WebContentViewModel;
import app.content.navigation2.WebViewViewModel2;
import edu.ksom.webmobile.R;

public class ConstraintContainerBinding extends FrameItemBinding {

    public final ConstraintLayout layout;
    // views
    public final FrameLayout pageNotFoundView;

    public ConstraintContainerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings collects three bound views from the inflated root: index 0 is the outer
        // layout, 1 is the container handed to the base class and 2 is the page-not-found frame.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private ConstraintContainerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (FrameLayout) bindings[1]
                );
        this.container.setTag(null);
        this.layout = (ConstraintLayout) bindings[0];
        this.layout.setTag(null);
        this.pageNotFoundView = (FrameLayout) bindings[2];
        this.pageNotFoundView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // The constructor body replaces the field's all-ones start value with the full-bind
            // bit alone. The first pass therefore runs even with no view model, and then passes
            // null, false and null to the three targets.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted, and any other id returns false without touching the
        // flags. A null view model is stored and binds like the no-view-model case.
        if (7 == variableId) {
            this.viewModel = (WebContentViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the bits inside one lock means a setVariable that arrives
            // during this pass sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InternalBrowserControlViewModel viewModelBrowserControl = null;
        boolean viewModelNativeBrowser = false;
        WebViewViewModel2 viewModelWebViewModel = null;
        WebContentViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0) {

                if (viewModel != null) {
                    // read viewModel.browserControl
                    viewModelBrowserControl = viewModel.getInternalBrowserControl();
                    // read viewModel.nativeBrowser
                    viewModelNativeBrowser = viewModel.getNativeBrowser();
                    // read viewModel.webViewModel
                    viewModelWebViewModel = viewModel.getWebViewViewModel();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            AppExtensionsKt.setContentViewModel(this.container, viewModelBrowserControl);
            this.container.setVisibility(AppExtensionsKt.toVisibility(viewModelNativeBrowser));
            AppExtensionsKt.setContentViewModel(this.pageNotFoundView, viewModelWebViewModel);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count is 0, so no field
        // change is ever handled.
        return false;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // This overwrites the bits instead of ORing them in. Every write tests the combined mask
        // 0x3, so the full-bind bit alone re-pushes all three values.
        requestRebind();
    }
}
