/*
 * Binds a UserMenuViewModel to a single RecyclerView root. setVariable stores the model and marks
 * it dirty; the scheduled executeBindings then copies the theme's popup background and padding,
 * the item list and the title (as content description) onto the view. Pending work is kept in
 * mDirtyFlags, guarded by synchronizing on the binding: bit 0x1 means the model changed and bit
 * 0x2 means a full rebind from construction or invalidateAll. Nothing is observed, so
 * onFieldChange never asks for a rebind, and the view changes only after setVariable or
 * invalidateAll.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.navigation.model.LayoutViewModel;
import app.presenter.usermenu.UserMenuViewModel;
import app.theme.Padding;
import app.theme.UserMenuTheme;

import edu.ksom.webmobile.R;

import java.util.List;

public class ContentListBinding
  extends RecyclerBinding
{
  public long mDirtyFlags = -1L;
  public final androidx.recyclerview.widget.RecyclerView mboundView0;
  
  public ContentListBinding(androidx.databinding.DataBindingComponent bindingComponent, View view)
  {
    // mapBindings with one slot returns the tagged views, and slot 0 is the root RecyclerView
    // handed to the private constructor.
    this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
  }
  
  private ContentListBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings)
  {
    // A local field count of 0 means no observable fields are tracked, which matches onFieldChange
    // always returning false.
    super(bindingComponent, view, 0);
    this.mboundView0 = ((androidx.recyclerview.widget.RecyclerView)bindings[0]);
    this.mboundView0.setTag(null);
    view.setTag(R.id.dataBinding, this);
    synchronized (this)
    {
      // The value 2, the full-rebind bit, replaces the -1 start value, so the first
      // executeBindings applies everything even before a view model is set.
      this.mDirtyFlags = 2L;
    }
    requestRebind();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable)
  {
    boolean handled;
    // Id 7 is the only variable this binding accepts; any other id returns false so the caller
    // knows it was not handled.
    if (7 == variableId)
    {
      this.viewModel = ((UserMenuViewModel)variable);
      synchronized (this)
      {
        this.mDirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(7);
      requestRebind();
      handled = true;
    }
    else
    {
      handled = false;
    }
    return handled;
  }
  
  @Override
  public boolean hasPendingBindings()
  {
    synchronized (this)
    {
      if (this.mDirtyFlags != 0L) {
        return true;
      }
      return false;
    }
  }
  
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId)
  {
    return false;
  }
  
  @Override
  public void executeBindings()
  {
    long dirtyFlags;
    synchronized (this)
    {
      // Dirty bits are read and cleared under the lock and the views are updated outside it, so a
      // setVariable that arrives during the update marks a new pass instead of being lost.
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    }
    UserMenuViewModel viewModel = this.viewModel;
    long changedFlags = dirtyFlags & 0x3L;
    int paddingTop = 0;
    int paddingEnd = 0;
    int paddingBottom = 0;
    int paddingStart = 0;
    Drawable background = null;
    List<LayoutViewModel> items = null;
    String title = null;
    if (changedFlags != 0L)
    {
      UserMenuTheme theme;
      // With a null view model every value keeps its default (zero padding, null background, null
      // items and null title), so the previous model's values are overwritten rather than left in
      // place.
      if (viewModel != null)
      {
        theme = viewModel.getTheme();
        items = viewModel.getItems();
        title = viewModel.getTitle();
      }
      else
      {
        theme = null;
      }
      Padding padding;
      if (theme != null)
      {
        background = theme.getPopupMenuBackground();
        padding = theme.getPopupMenuPadding();
      }
      else
      {
        padding = null;
      }
      if (padding != null)
      {
        paddingBottom = padding.bottom;
        paddingTop = padding.top;
        paddingEnd = padding.end;
        paddingStart = padding.start;
      }
    }
    if (changedFlags != 0L)
    {
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, paddingTop);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, paddingEnd);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, paddingBottom);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, paddingStart);
      this.mboundView0.setBackground(background);
      AppExtensionsKt.setViewModels(this.mboundView0, items, null, null);
      // The title is used only as the RecyclerView's content description, behind the SDK check.
      if (ViewDataBinding.getBuildSdkInt() >= 4) {
        this.mboundView0.setContentDescription(title);
      }
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2L;
    }
    requestRebind();
  }
}
