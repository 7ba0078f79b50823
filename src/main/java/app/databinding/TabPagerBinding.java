/*
 * Binds a tab strip and a ViewPager2 inside a linear layout. Each executeBindings pass reuses or
 * installs a NavigationTabAdapter on the pager and gives it an empty list of view models. It then
 * replaces the TabLayoutMediator that links tabs to pages and sets the tab strip's visibility from
 * a constant false. None of these steps read the stored view model, which only triggers the pass
 * through its dirty bit. The mediator is the only state kept from one pass to the next.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.utils.AppExtensionsKt;
import app.ui.bindings.ItemsHolder;
import app.navigation.model.EmptyLayoutViewModel;
import app.navigation.model.adapter.NavigationTabAdapter;
import edu.ksom.webmobile.R;

public class TabPagerBinding extends TabsBinding {

    public final LinearLayout root;
    // views
    public final ViewPager2 pager;
    private TabLayoutMediator mTabMediator;

    public TabPagerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three bound views are mapped: index 0 is the outer layout, 1 is the tab layout handed to
        // the base class and 2 is the pager.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private TabPagerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (TabLayout) bindings[1]
                );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.pager = (ViewPager2) bindings[2];
        this.pager.setTag(null);
        this.tabLayout.setTag(null);
        // Here root is the constructor's View parameter, which shadows the LinearLayout field of
        // the same name; the field is reached as this.root.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted, and the value must be an EmptyLayoutViewModel or null.
        if (7 == variableId) {
            this.viewModel = (EmptyLayoutViewModel) variable;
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final EmptyLayoutViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0) {
            ViewPager2 viewPager = this.pager;
            TabLayout tabLayout = this.tabLayout;
            // reuse the pager's tab adapter, or install a new one
            RecyclerView.Adapter adapter = viewPager.getAdapter();
            NavigationTabAdapter tabAdapter;
            // An adapter of another type, or no adapter at all, is replaced. Repeated passes
            // therefore keep one NavigationTabAdapter instead of stacking new ones.
            if (adapter instanceof NavigationTabAdapter) {
                tabAdapter = (NavigationTabAdapter) adapter;
            } else {
                tabAdapter = null;
            }
            if (tabAdapter == null) {
                tabAdapter = new NavigationTabAdapter();
                viewPager.setAdapter(tabAdapter);
            }
            tabAdapter.setViewModels(java.util.Collections.emptyList());
            // link the tabs to the pager
            if (mTabMediator != null) {
                // Detaching the previous mediator removes its listeners from the tab layout and
                // pager, so only one mediator keeps them in step after each rebind.
                mTabMediator.detach();
            }
            // The adapter is installed above first because TabLayoutMediator.attach throws
            // IllegalStateException when the pager has no adapter. An ItemsHolder built with null
            // serves as the tab configuration strategy.
            mTabMediator = new TabLayoutMediator(tabLayout, viewPager, new ItemsHolder(null));
            mTabMediator.attach();
            this.tabLayout.setVisibility(AppExtensionsKt.toVisibility(false));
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
            // Only the full-bind bit is set, and since the pass tests the mask 0x3, this alone
            // rebuilds the adapter contents and the mediator.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
