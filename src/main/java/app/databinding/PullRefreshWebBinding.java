/*
 * Binds the pull-to-refresh web layout, passing its mapped web view, bottom bar loader and refresh
 * container to WebViewBinding and tying the SplashState view model to the web view's scroll state.
 * setVariable with id 7 stores the model and sets bit 0x1, while the constructor and invalidateAll
 * set bit 0x2. executeBindings takes and clears the flags under the lock, then hands the web view
 * and model to bindScrollState whenever either bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.splash.SplashState;
import app.utils.AppExtensionsKt;

import edu.ksom.webmobile.R;

import welbemex.tordelor.views.BottomBarLoader;
import welbemex.tordelor.webview.KgouiWebView;

public class PullRefreshWebBinding extends WebViewBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottomBarLoader, 2);
        sViewsWithIds.put(R.id.pullToRefreshContainer, 3);
    }

    public long dirtyFlags = -1L;
    // views
    public final RelativeLayout rootLayout;

    public PullRefreshWebBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots: 0 root, 1 web view, 2 loader, 3 refresh container; the web view has no entry
        // in the id table, so it is matched by its tag, which the constructor then clears.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private PullRefreshWebBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (KgouiWebView) bindings[1]
                , (BottomBarLoader) bindings[2]
                , (SwipeRefreshLayout) bindings[3]
        );
        this.webView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);

        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((SplashState) variable);
        } else
            variableSet = false;
        return variableSet;

    }

    private void setViewModel(SplashState viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x1 marks only the view model as changed; the 0x3 mask in executeBindings covers it
            // together with the full-rebind bit 0x2.
            dirtyFlags |= 0x1l;
        }
        // Notifies observers of this binding about property 7, then schedules executeBindings.
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change arriving while binding
            // sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SplashState viewModel = this.viewModel;

        if ((dirtyFlags & 0x3l) != 0) {
            // This also runs with a null model, since the first pass comes from the constructor's
            // full-rebind bit before any setVariable call.
            AppExtensionsKt.bindScrollState(this.webView, viewModel);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than adding to them; 0x2 alone already passes the 0x3 test
            // in executeBindings.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
