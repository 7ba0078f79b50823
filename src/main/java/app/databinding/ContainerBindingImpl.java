/*
 * Keeps a frame layout's background colour and single child view in step with a
 * TabbedContentViewModel. Setting the view model, or a change in its theme or tabs LiveData, sets
 * a bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears the bits under
 * the lock, re-reads only the values whose bits are set, moves the LiveData observers to the
 * current objects and applies the results to the container.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import edu.ksom.webmobile.R;

public class ContainerBindingImpl extends ContainerBaseBinding  {

    public final android.widget.FrameLayout container;

    public ContainerBindingImpl(androidx.databinding.DataBindingComponent dataBindingComponent, View root) {
        // Only slot 0 of the mapped array is bound, and it holds the root frame layout.
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 1, null, null));
    }
    private ContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: 0 is the site theme LiveData and 1 is the tabs LiveData,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            );
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // The field initializer has already set every bit. Only the initial-binding bit is
                // kept, and it lies in both masks, so the first executeBindings takes both
                // branches.
                mDirtyFlags = 0x8L;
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
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSiteThemeData((LiveData) object, fieldId);
            case 1 :
                return onChangeViewModelTabs((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSiteThemeData(LiveData ViewModelSiteThemeData, int fieldId) {
        // field id 0: the observed value as a whole changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets only the theme bit, so the next pass resets the background and leaves
                    // the tab view in place.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTabs(LiveData ViewModelTabs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 7: id of the view model variable
        if (7 == variableId) {
            this.mViewModel = (app.content.navigation2.TabbedContentViewModel) variable;
            synchronized(this) {
                // The view-model bit is in both 0xd and 0xe, so a new view model refreshes the
                // background and also rebuilds the child view.
                mDirtyFlags |= 0x4L;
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
            // Reading and clearing in one locked step means a change that arrives during the pass
            // sets fresh bits and triggers another pass instead of being lost.
            mDirtyFlags = 0;
        }
        app.content.navigation2.TabbedContentViewModel viewModel = mViewModel;
        app.theme.SiteTheme viewModelSiteThemeDataValue = null;
        int viewModelSiteThemeDataValueContentBackgroundColor = 0;
        app.navigation.model.LayoutViewModel viewModelTabsValue = null;
        LiveData<app.navigation.model.LayoutViewModel> viewModelTabs = null;
        LiveData<app.theme.SiteTheme> viewModelSiteThemeData = null;

        if ((dirtyFlags & 0xfL) != 0) {

                // 0xd is theme, view model or initial binding. Example: a tabs-only change gives
                // dirtyFlags 0x2, and 0x2 & 0xd is 0, so the theme is not re-read.
                if ((dirtyFlags & 0xdL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.siteThemeData
                            viewModelSiteThemeData = viewModel.getSiteThemeData();
                        }
                        // Moves the field-0 observer to the LiveData now returned. With a null
                        // view model, null is passed and no theme LiveData stays observed.
                        updateLiveDataRegistration(0, viewModelSiteThemeData);

                        if (viewModelSiteThemeData != null) {
                            // read viewModel.siteThemeData.getValue()
                            viewModelSiteThemeDataValue = viewModelSiteThemeData.getValue();
                        }

                        // If the view model, its LiveData or the value is null, the colour stays
                        // 0, which ColorDrawable draws as fully transparent.
                        if (viewModelSiteThemeDataValue != null) {
                            // read viewModel.siteThemeData.getValue().contentBackgroundColor
                            viewModelSiteThemeDataValueContentBackgroundColor = viewModelSiteThemeDataValue.getContentBackgroundColor();
                        }
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.tabs
                            viewModelTabs = viewModel.getTabs();
                        }
                        updateLiveDataRegistration(1, viewModelTabs);

                        if (viewModelTabs != null) {
                            // read viewModel.tabs.getValue()
                            viewModelTabsValue = viewModelTabs.getValue();
                        }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.container.setBackground(new ColorDrawable(viewModelSiteThemeDataValueContentBackgroundColor));
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // replace the container's content with the view of the current tabs
            ViewGroup viewGroup = this.container;
            // Old children are removed first, so the container holds at most one tab view. A null
            // tabs value leaves it empty.
            viewGroup.removeAllViews();
            if (viewModelTabsValue != null) {
                viewGroup.addView(app.utils.AppExtensionsKt.createView(viewGroup, viewModelTabsValue, null));
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.siteThemeData
        flag 1 (0x2L): viewModel.tabs
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): initial binding
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Resets to the initial-binding bit alone, which both masks include, so every value is
            // re-read.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
}
