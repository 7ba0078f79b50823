/*
 * Hands a SplashState to the web view through bindScrollState. The state is not observed. Setting
 * it sets the view-model bit and requests a rebind, and executeBindings calls bindScrollState
 * whenever that bit or the initial-binding bit is set, passing null if no state has been set.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import edu.ksom.webmobile.R;

public class WebBrowserBindingImpl extends WebBrowserBaseBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The six bottom-bar views are found by id into slots 2 to 7. Slots 0 and 1, the root
        // layout and the web view, come from binding tags.
        sViewsWithIds.put(R.id.urla_bottomMenu, 2);
        sViewsWithIds.put(R.id.urla_action_back, 3);
        sViewsWithIds.put(R.id.urla_action_forward, 4);
        sViewsWithIds.put(R.id.urla_action_external, 5);
        sViewsWithIds.put(R.id.urla_action_refresh, 6);
        sViewsWithIds.put(R.id.urla_bottomBarLoader, 7);
    }
    public final android.widget.RelativeLayout rootLayout;

    public WebBrowserBindingImpl(androidx.databinding.DataBindingComponent dataBindingComponent, View root) {
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 8, null, sViewsWithIds));
    }
    private WebBrowserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are no observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[6]
            , (welbemex.tordelor.views.BottomBarLoader) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.webkit.WebView) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.webView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Only the initial-binding bit remains, so the first pass calls bindScrollState
                // even before a state is set.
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
                // Setting the same state instance again still sets the bit, so bindScrollState
                // runs again.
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
            // Read and cleared together under the lock, so a setVariable call during the pass
            // schedules another pass.
            mDirtyFlags = 0;
        }
        app.splash.SplashState viewModel = mViewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            // 0x3 means either bit is set. Example: after setVariable alone, dirtyFlags is 0x1,
            // and 0x1 & 0x3 is 1, so the call runs.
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
