/*
 * Binds the navigation menu layout to a NavigationMenuViewModel: the root's background follows the
 * theme LiveData, and the RecyclerView's items follow the menu-items LiveData. onFieldChange and
 * setVariable mark dirty bits and request a rebind. executeBindings clears those bits,
 * re-registers observers for the sources whose bits are set and pushes their values into the
 * views. The busy box's visibility comes from whether the item list is empty.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.AppExtensionsKt;
import app.content.navigation2.NavigationMenuViewModel;
import app.theme.NavigationMenuTheme;

import edu.ksom.webmobile.R;

import java.util.List;

import welbemex.tordelor.views.BusyBox;

public class NavMenuBinding extends BaseNavMenuBinding {
    /**
     * Bits: 1 theme, 2 menu items, 4 view model, 8 full rebind. Bits 16 and 32 are set only inside
     * executeBindings, to record whether a theme was found.
     */
    public long dirtyFlags = -1;
    public final BusyBox busyBox;
    public final RecyclerView list;
    public final ConstraintLayout root;

    public NavMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        // Three slots cover the root, the list and the busy box; two local fields match the two
        // observed LiveData sources.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, null));
    }

    private NavMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] views) {
        super(bindingComponent, view, 2);
        this.root = (ConstraintLayout) views[0];
        this.root.setTag(null);
        this.list = (RecyclerView) views[1];
        this.list.setTag(null);
        this.busyBox = (BusyBox) views[2];
        this.busyBox.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 8;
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
     * Slot 0 is the theme LiveData and slot 1 the menu items. fieldId 0 marks the matching bit and
     * asks for a rebind; anything else is ignored.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            androidx.lifecycle.MediatorLiveData menuItems = (androidx.lifecycle.MediatorLiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 2;
                    changed = true;
                }
            }
            return changed;
        }
        LiveData themeData = (LiveData) object;
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (NavigationMenuViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        boolean themeMissing;
        NavigationMenuTheme navigationMenuTheme;
        List menuItemList;
        boolean listEmpty;
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NavigationMenuViewModel navigationMenuViewModel = this.viewModel;
        int backgroundColor = 0;
        // 13 is 8+4+1, so the theme is re-read on its own change, a new view model or a full
        // rebind; 14 does the same for the items, using bit 2.
        if ((15 & flags) != 0) {
            // The list counts as empty until a non-zero size is seen, so a null LiveData or a null
            // list keeps it empty. Example: three items set listEmpty to false; none leaves it
            // true.
            listEmpty = true;
            if ((flags & 13) != 0) {
                LiveData<NavigationMenuTheme> themeData = navigationMenuViewModel != null ? navigationMenuViewModel.getThemeData() : null;
                updateLiveDataRegistration(0, themeData);
                if (themeData != null) {
                    navigationMenuTheme = themeData.getValue();
                } else {
                    navigationMenuTheme = null;
                }
                themeMissing = navigationMenuTheme == null;
                // Records whether a theme is present in bit 32 or bit 16, so the colour choice
                // below can test flags alone.
                if ((flags & 13) != 0) {
                    if (themeMissing) {
                        flags |= 32;
                    } else {
                        flags |= 16;
                    }
                }
            } else {
                themeMissing = false;
                navigationMenuTheme = null;
            }
            if ((flags & 14) != 0) {
                LiveData menuItems = navigationMenuViewModel != null ? navigationMenuViewModel.getMenuItems() : null;
                updateLiveDataRegistration(1, menuItems);
                if (menuItems != null) {
                    menuItemList = (List) menuItems.getValue();
                } else {
                    menuItemList = null;
                }
                if ((menuItemList != null ? menuItemList.size() : 0) != 0) {
                    listEmpty = false;
                }
            } else {
                listEmpty = false;
                menuItemList = null;
            }
        } else {
            listEmpty = false;
            themeMissing = false;
            menuItemList = null;
            navigationMenuTheme = null;
        }
        // Example: a null theme sets bit 32, giving 0 here and the default colour resource below;
        // a present theme sets 16 and uses its link background colour.
        int themeBackgroundColor = ((flags & 16) == 0 || navigationMenuTheme == null) ? 0 : navigationMenuTheme.getLinkBackgroundColor();
        if ((13 & flags) != 0) {
            backgroundColor = themeMissing ? this.root.getContext().getColor(R.color.defaultNavmenuBackgroundColor) : themeBackgroundColor;
        }
        if ((flags & 13) != 0) {
            this.root.setBackground(new ColorDrawable(backgroundColor));
        }
        if ((flags & 14) != 0) {
            // The list and the busy box are updated in the same step, so the busy box matches the
            // list just bound.
            AppExtensionsKt.setViewModels(this.list, menuItemList, null, null);
            this.busyBox.setVisibility(AppExtensionsKt.toVisibility(listEmpty));
        }
    }

    /**
     * Resets to bit 8 alone, which both masks contain, forcing a full rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        requestRebind();
    }
}
