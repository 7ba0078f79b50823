/*
 * Binds a ConnectivityMessageViewModel to a linear row with an icon, a label and an action image.
 * The label shows the offline message, and the icon's visibility follows the connected LiveData
 * through toVisibility. A click on the root launches a refresh job in the view model's coroutine
 * scope, but only when connected is TRUE. Dirty bits for the connected value, the view model and
 * the initial binding decide which views executeBindings touches.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import edu.ksom.webmobile.R;

public class SnackbarBindingImpl extends BaseLinearItemBinding implements app.binding.callback.ClickHandler.ClickListener {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The action image is found by id, not by binding tag, and goes into slot 3 of the binding
        // array.
        sViewsWithIds.put(R.id.snackbar_action, 3);
    }
    public final View.OnClickListener mClickCallback;

    public SnackbarBindingImpl(androidx.databinding.DataBindingComponent dataBindingComponent, View root) {
        // Four slots: 0 is the root, 1 the icon and 2 the label, all found by binding tags, and 3
        // is the action image found by id.
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 4, null, sViewsWithIds));
    }
    private SnackbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Only the views located by tag have their tag cleared. The action image, found by id,
        // keeps its own tag.
        this.root.setTag(null);
        this.icon.setTag(null);
        this.label.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Source id 1 comes back to onClick. Only the root is clickable, so the
        // handler ignores it.
        mClickCallback = new app.binding.callback.ClickHandler(this, 1);
        synchronized(this) {
                // The initial-binding bit alone is what installs the click listener.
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
                return onChangeItemViewModelConnected((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemViewModelConnected(androidx.lifecycle.MutableLiveData ItemViewModelConnected, int fieldId) {
        // field id 0: the observed value as a whole changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets the connected bit alone, so only the icon's visibility is recomputed.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 7: id of the item view model variable
        if (7 == variableId) {
            this.itemViewModel = (app.content.ConnectivityMessageViewModel) variable;
            synchronized(this) {
                // Sets the view-model bit, which refreshes both the label and the icon.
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
        java.lang.Boolean itemViewModelConnected = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxItemViewModelConnectedGetValue = false;
        int itemViewModelConnectedViewVISIBLEViewGONE = 0;
        app.content.ConnectivityMessageViewModel itemViewModel = this.itemViewModel;
        java.lang.String itemViewModelOfflineMessage = null;
        LiveData<java.lang.Boolean> itemViewModelConnected1 = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // 0x6 is view model or initial binding. The offline message is read with a plain
                // getter and is not observed, so a connected-only change (0x1) skips it.
                if ((dirtyFlags & 0x6L) != 0) {
                        if (itemViewModel != null) {
                            // read itemViewModel.offlineMessage
                            itemViewModelOfflineMessage = itemViewModel.getOfflineMessage();
                        }
                }

                if (itemViewModel != null) {
                    // read itemViewModel.connected
                    itemViewModelConnected1 = itemViewModel.isConnectedState();
                }
                // The observer follows the current connected LiveData. A null view model leaves
                // none registered.
                updateLiveDataRegistration(0, itemViewModelConnected1);

                if (itemViewModelConnected1 != null) {
                    // read itemViewModel.connected.getValue()
                    itemViewModelConnected = itemViewModelConnected1.getValue();
                }

                // safeUnbox turns a null Boolean into false, so a missing view model or an unset
                // value counts as not connected.
                androidxDatabindingViewDataBindingSafeUnboxItemViewModelConnectedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(itemViewModelConnected);

                itemViewModelConnectedViewVISIBLEViewGONE = app.utils.AppExtensionsKt.toVisibility(androidxDatabindingViewDataBindingSafeUnboxItemViewModelConnectedGetValue);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Set only on the initial pass or after invalidateAll. The listener reads the view
            // model at click time, so it need not change when the view model does.
            this.root.setOnClickListener(mClickCallback);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.icon.setVisibility(itemViewModelConnectedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, itemViewModelOfflineMessage);
        }
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        app.content.ConnectivityMessageViewModel itemViewModel = this.itemViewModel;
        boolean itemViewModelJavaLangObjectNull = false;

        itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
        // Objects.equals makes a null value act like false. Only an explicit TRUE launches the
        // job.
        if (itemViewModelJavaLangObjectNull && java.util.Objects.equals(itemViewModel.isConnectedState().getValue(), Boolean.TRUE)) {
            // launch returns immediately with the default start, so the click handler does not
            // wait for ConnectivityRefreshJob to finish.
            kotlinx.coroutines.BuildersKt.launch(itemViewModel.getCoroutineScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new app.content.ConnectivityRefreshJob(itemViewModel).run(continuation));
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemViewModel.connected
        flag 1 (0x2L): itemViewModel
        flag 2 (0x4L): initial binding
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
