/*
 * Binds a CoordinatorLayout screen whose snackbarAnchor frame hosts the splash view state taken
 * from a SplashDialogViewModel. setVariable marks bit 1 and requests a rebind. executeBindings
 * reads getViewState once per pass and hands it to setContentViewModel; no LiveData is observed.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.content.navigation2.SplashViewModel;
import app.splash.SplashDialogViewModel;

import edu.ksom.webmobile.R;

public class SnackbarAnchorBinding extends BaseContainerBinding {
    /**
     * Maps the untagged snackbar_anchor id to slot 2, after the tagged views in slots 0 and 1.
     */
    public static final SparseIntArray viewIdMap;
    /**
     * Bit 1 is a new view model and bit 2 a full rebind; both match mask 3 in executeBindings.
     */
    public long dirtyFlags;
    public final CoordinatorLayout root;
    public final FrameLayout snackbarAnchor;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.snackbar_anchor, 2);
    }

    public SnackbarAnchorBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, viewIdMap));
    }

    private SnackbarAnchorBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] views) {
        super(bindingComponent, view, 0, (FrameLayout) views[2]);
        this.dirtyFlags = -1;
        this.root = (CoordinatorLayout) views[0];
        this.root.setTag(null);
        this.snackbarAnchor = (FrameLayout) views[1];
        this.snackbarAnchor.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Always false, since this binding registers no observable sources.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (SplashDialogViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SplashDialogViewModel splashDialogViewModel = this.viewModel;
        SplashViewModel splashViewModel = null;
        // A null view model leaves splashViewModel null, and that null is still passed on to the
        // anchor.
        if ((3 & flags) != 0 && splashDialogViewModel != null) {
            splashViewModel = splashDialogViewModel.getViewState();
        }
        if ((3 & flags) != 0) {
            AppExtensionsKt.setContentViewModel(this.snackbarAnchor, splashViewModel);
        }
    }

    /**
     * Resets to bit 2 alone, so the next pass rebinds the anchor.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }
}
