/*
 * Passes a SplashState, set as variable 7, to bindScrollState on the web view, as the browser
 * binding does. This happens each time the state is set and on every full bind. Nothing is
 * observed, so onFieldChange always returns false.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import edu.ksom.webmobile.R;

public class WebRefreshBindingImpl extends WebRefreshBaseBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The loader and refresh container are found by id into slots 2 and 3. The root and web
        // view take slots 0 and 1 by tag.
        sViewsWithIds.put(R.id.bottomBarLoader, 2);
        sViewsWithIds.put(R.id.pullToRefreshContainer, 3);
    }
    public final android.widget.RelativeLayout rootLayout;

    public WebRefreshBindingImpl(androidx.databinding.DataBindingComponent dataBindingComponent, View root) {
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 4, null, sViewsWithIds));
    }
    private WebRefreshBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[1]
            , (welbemex.tordelor.views.BottomBarLoader) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
            );
        this.webView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Only the initial-binding bit is kept, so bindScrollState runs once even with a
                // null state.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 7: id of the view model variable
        if (7 == variableId) {
            this.mViewModel = (app.splash.SplashState) variable;
            synchronized(this) {
                // Marked even when the same state is set again, so it is always re-applied.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.splash.SplashState viewModel = mViewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            // Receives null when no state has been set, and runs when either bit in 0x3 is set.
            app.utils.AppExtensionsKt.bindScrollState(this.webView, viewModel);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): initial binding
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Restores the initial-binding bit, so bindScrollState runs again with the current
            // state.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
