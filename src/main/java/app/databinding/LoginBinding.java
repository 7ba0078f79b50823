/*
 * Binds the login layout, which holds a web view and a bottom bar loader under a RelativeLayout
 * root, but binds no data. Views are mapped once in the constructor and every pass of
 * executeBindings only clears the dirty flags. A SplashState variable is accepted under id 7 and
 * then discarded.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import app.splash.SplashState;

import edu.ksom.webmobile.R;

import welbemex.tordelor.views.BottomBarLoader;

public class LoginBinding extends WebLoaderBinding {
    /**
     * Maps each view id to its slot in the bindings array; slot 0 holds the root layout, cast to
     * RelativeLayout in the constructor.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.login_wview, 1);
        sViewsWithIds.put(R.id.login_bottomBarLoader, 2);
    }

    /**
     * Bit 0x2 means rebind everything; the constructor and invalidateAll set it, so
     * hasPendingBindings reports true until executeBindings clears it.
     */
    public long dirtyFlags = -1L;
    // views
    public final RelativeLayout rootLayout;

    public LoginBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 root, 1 web view, 2 loader.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private LoginBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes in as the loader and slot 1 as the web view, matching the id table;
        // WebLoaderBinding stores neither of them.
        super(bindingComponent, root, 0
                , (BottomBarLoader) bindings[2]
                , (WebView) bindings[1]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tagging the root with this binding lets later lookups on the same view return this
        // instance instead of binding again.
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
        // Any other id returns false so the caller knows this layout does not use it; a
        // non-SplashState value under id 7 fails the cast.
        if (7 == variableId) {
            // the variable is accepted but nothing in this layout binds to it
            SplashState viewModel = (SplashState) variable;
        } else
            variableSet = false;
        return variableSet;

    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // With nothing to bind, clearing the flags is the whole pass, after which
            // hasPendingBindings reports false.
            this.dirtyFlags = 0;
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
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
