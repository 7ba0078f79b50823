package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.utils.AppExtensionsKt;
import app.ui.bindings.ItemsHolder;
import app.navigation.model.EmptyLayoutViewModel;
import app.navigation.model.adapter.NavigationTabAdapter;
import edu.ksom.webmobile.R;

/**
 * Binds a tab layout and a pager. Every pass that runs installs or reuses the pager adapter, links
 * tabs and pager through a new mediator, and hides the tab strip.
 */
public class TabPagerBinding extends TabsBinding {

    public final LinearLayout root;
    // views
    public final ViewPager2 pager;

    public TabPagerBinding(c.m.e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.z(bindingComponent, root, 3, null));
    }

    /**
     * bindings needs at least 3 entries: 0 a LinearLayout, 1 the TabLayout, 2 a ViewPager2. Any
     * other type here fails with ClassCastException.
     */
    private TabPagerBinding(c.m.e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (TabLayout) bindings[1]
                );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.pager = (ViewPager2) bindings[2];
        this.pager.setTag(null);
        this.tabLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Only flag 1 is pending at first, replacing the all-ones field default, so the first
            // pass still applies the views before any view model is set.
            mDirtyFlags = 0x2L;
        }
        D();
    }
    @Override
    public boolean G(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted. It stores the view model, marks flag 0x1 and returns
        // true. Any other id changes nothing and returns false.
        if (7 == variableId) {
            this.viewModel = (EmptyLayoutViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            s(7);
            D();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void t() {
        long dirtyFlags = 0;
        // Flags are read and cleared together under the lock, so a flag set during this pass stays
        // pending for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final EmptyLayoutViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0) {
            ViewPager2 viewPager = this.pager;
            TabLayout tabLayout = this.tabLayout;
            // reuse the pager's tab adapter, or install a new one
            RecyclerView.e_2 adapter = viewPager.getAdapter();
            NavigationTabAdapter tabAdapter;
            if (adapter instanceof NavigationTabAdapter) {
                tabAdapter = (NavigationTabAdapter) adapter;
            } else {
                tabAdapter = null;
            }
            if (tabAdapter == null) {
                tabAdapter = new NavigationTabAdapter();
                // The adapter must be in place before the mediator is linked, which throws when
                // the pager has no adapter.
                viewPager.setAdapter(tabAdapter);
            }
            tabAdapter.setViewModels(null);
            // link the tabs to the pager
            d.d.a.b.c0.c_2 mediator = new d.d.a.b.c0.c_2(tabLayout, viewPager, new ItemsHolder(null));
            // Both checks run on a mediator created just above, so the pager's adapter is what
            // decides whether linking proceeds.
            if (mediator.e_4) {
                throw new IllegalStateException("TabLayoutMediator is already attached");
            }
            if ((mediator.d = viewPager.getAdapter()) == null) {
                throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
            }
            mediator.e_4 = true;
            d.d.a.b.c0.c_2.c_3 pageChangeCallback = mediator.f = new d.d.a.b.c0.c_2.c_3(tabLayout);
            viewPager.h.a.add(pageChangeCallback);
            d.d.a.b.c0.c_2.d_2 tabSelectedListener = new d.d.a.b.c0.c_2.d_2(viewPager, true);
            mediator.g = tabSelectedListener;
            // The contains check keeps the same listener from being added to the tab layout twice.
            if (!tabLayout.K.contains(tabSelectedListener)) {
                tabLayout.K.add(tabSelectedListener);
            }
            d.d.a.b.c0.c_2.a dataObserver = (d.d.a.b.c0.c_2.a) (mediator.h = mediator.new a());
            mediator.d.a_4.registerObserver(dataObserver);
            mediator.a();
            tabLayout.l(viewPager.getCurrentItem(), 0.0F, true, true);
            // The tab strip is hidden on every pass whatever the view model holds.
            this.tabLayout.setVisibility(AppExtensionsKt.toVisibility(false));
        }
    }

    /**
     * True while any dirty flag, including the initial-bind flag, is still set.
     */
    @Override
    public boolean w() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean A(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
    flag mapping end*/
}
