/*
 * Binds a single TextView to a CloseMenuViewModel: the title becomes the view's content
 * description, and clicks are forwarded to the view model's onClick function. setVariable marks
 * bit 1 and requests a rebind. Bit 2 stands for a full rebind, which also attaches the click
 * listener.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.binding.callback.ClickHandler;
import app.presenter.usermenu.CloseMenuViewModel;

import edu.ksom.webmobile.R;

public class TextItemBinding extends BaseTextItemBinding implements ClickHandler.ClickListener {
    /**
     * A ClickHandler with this binding as listener and source id 1, which dispatches to onClick
     * here.
     */
    public final View.OnClickListener clickListener;
    public long dirtyFlags = -1;
    public final TextView title;

    public TextItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
    }

    private TextItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] views) {
        super(bindingComponent, view, 0);
        this.title = (TextView) views[0];
        this.title.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.clickListener = new ClickHandler(this, 1);
        synchronized (this) {
            this.dirtyFlags = 2;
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

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (7 != variableId) {
            return false;
        }
        this.itemViewModel = (CloseMenuViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    /**
     * Reads itemViewModel at click time, so a view model set after binding receives clicks without
     * a rebind; with none set, the click is ignored.
     */
    @Override
    public final void onClick(int sourceId, View view) {
        CloseMenuViewModel closeMenuViewModel = this.itemViewModel;
        boolean hasViewModel = false;
        if (closeMenuViewModel != null) {
            hasViewModel = true;
        }
        if (hasViewModel) {
            closeMenuViewModel.getOnClick().invoke();
        }
    }

    @Override
    public void executeBindings() {
        String description;
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CloseMenuViewModel closeMenuViewModel = this.itemViewModel;
        // The title is read only when bit 1 or 2 is set and a view model exists; otherwise the
        // description is cleared to null.
        if ((3 & flags) == 0 || closeMenuViewModel == null) {
            description = null;
        } else {
            description = closeMenuViewModel.getTitle();
        }
        // setContentDescription needs API level 4, hence the check against the build SDK.
        if ((flags & 3) != 0 && getBuildSdkInt() >= 4) {
            this.title.setContentDescription(description);
        }
        // Attached only on a full rebind, since the click listener never changes.
        if ((flags & 2) != 0) {
            this.title.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Resets to bit 2 alone, which matches both masks.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }
}
