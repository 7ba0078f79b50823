/*
 * Pushes the selected layout model of a WebViewViewModel into a frame layout through
 * setContentViewModel. The selected-item LiveData is observed as local field 0. A change to that
 * value, a new view model or the initial binding each sets its own dirty bit, and any one of them
 * makes executeBindings re-read the value and call setContentViewModel again.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import edu.ksom.webmobile.R;

public class FrameBindingImpl extends FrameBaseBinding  {

    public final android.widget.FrameLayout frameLayout;

    public FrameBindingImpl(androidx.databinding.DataBindingComponent dataBindingComponent, View root) {
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 1, null, null));
    }
    private FrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only one local field is observed here: the selected-item LiveData.
        super(bindingComponent, root, 1
            );
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Of the all-ones initializer, only the initial-binding bit is kept, so the first
                // pass runs.
                mDirtyFlags = 0x4L;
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
                return onChangeViewModelSelectedItem((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelectedItem(LiveData ViewModelSelectedItem, int fieldId) {
        // field id 0: the observed value as a whole changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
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
            this.mViewModel = (app.content.navigation2.WebViewViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x2L;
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
        app.content.navigation2.WebViewViewModel viewModel = mViewModel;
        app.navigation.model.LayoutViewModel viewModelSelectedItemValue = null;
        LiveData<app.navigation.model.LayoutViewModel> viewModelSelectedItem = null;

        // 0x7 covers all three bits, so every kind of change takes this same path and there is no
        // partial update.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.selectedItem
                    viewModelSelectedItem = viewModel.getSelectedItem();
                }
                // Switches the observer to the current LiveData, or drops it when the view model
                // is null.
                updateLiveDataRegistration(0, viewModelSelectedItem);

                if (viewModelSelectedItem != null) {
                    // read viewModel.selectedItem.getValue()
                    viewModelSelectedItemValue = viewModelSelectedItem.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Receives null when the view model, its LiveData or the current value is null.
            app.utils.AppExtensionsKt.setContentViewModel(this.frameLayout, viewModelSelectedItemValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.selectedItem
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): initial binding
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Back to the initial-binding bit alone, which 0x7 includes, so the next pass is a
            // full rebind.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
