/*
 * Binds an InternalBrowserControlViewModel to a bar of four image buttons (back, forward, open
 * externally and refresh) inside a LinearLayout. The model's three Boolean LiveData values and its
 * theme LiveData are observed through local field slots 0 to 3. onFieldChange turns a change in a
 * slot into a dirty bit, and executeBindings re-reads only the parts whose bits are set,
 * re-registering the observers when the model changes. Button clicks go through ClickHandler ids 1
 * to 4 to onClick, which emits a BrowserCommand on the model's command channel.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.utils.AppExtensionsKt;
import app.binding.callback.ClickHandler;
import app.content.navigation2.InternalBrowserControlViewModel;
import app.theme.InternalBrowserControlTheme;

import edu.ksom.webmobile.R;

import java.util.Locale;

public class NavButtonsBinding
  extends NavBarBinding
  implements ClickHandler.ClickListener
{
  /**
   * Each callback's id selects its command in onClick: 1 back, 2 forward, 3 external browser, 4
   * refresh. executeBindings attaches them to mboundView1 to mboundView4 in that order.
   */
  public final View.OnClickListener mCallback1;
  public final View.OnClickListener mCallback2;
  public final View.OnClickListener mCallback3;
  public final View.OnClickListener mCallback4;
  /**
   * Bits: 0x1 canGoForward, 0x2 canGoBack, 0x4 canRefresh, 0x8 theme, 0x10 viewModel, 0x20
   * initial bind.
   */
  public long mDirtyFlags = -1L;
  public final ImageButton mboundView1;
  public final ImageButton mboundView2;
  public final ImageButton mboundView3;
  public final ImageButton mboundView4;
  public final LinearLayout mboundView5;
  
  public NavButtonsBinding(androidx.databinding.DataBindingComponent bindingComponent, View view)
  {
    this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, null, null));
  }
  
  private NavButtonsBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings)
  {
    // Four local fields provide the LiveData slots 0 to 3 that updateLiveDataRegistration and
    // onFieldChange share.
    super(bindingComponent, view, 4);
    // Slot 0 is the root bar and slots 1 to 4 are the buttons.
    this.mboundView5 = ((LinearLayout)bindings[0]);
    this.mboundView5.setTag(null);
    this.mboundView1 = ((ImageButton)bindings[1]);
    this.mboundView1.setTag(null);
    this.mboundView2 = ((ImageButton)bindings[2]);
    this.mboundView2.setTag(null);
    this.mboundView3 = ((ImageButton)bindings[3]);
    this.mboundView3.setTag(null);
    this.mboundView4 = ((ImageButton)bindings[4]);
    this.mboundView4.setTag(null);
    view.setTag(R.id.dataBinding, this);
    this.mCallback3 = new ClickHandler(this, 3);
    this.mCallback1 = new ClickHandler(this, 1);
    this.mCallback4 = new ClickHandler(this, 4);
    this.mCallback2 = new ClickHandler(this, 2);
    synchronized (this)
    {
      // 32 is 0x20, the initial-bind bit, so the first pass registers every observer and attaches
      // the click listeners.
      this.mDirtyFlags = 32L;
    }
    requestRebind();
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
    boolean changed = false;
    // The slot ids match the registrations in executeBindings: 0 forward, 1 back, 2 refresh, 3
    // theme. Only fieldId 0 sets the slot's bit, and returning true asks the base class to
    // schedule a rebind.
    if (localFieldId == 0)
    {
      androidx.lifecycle.MutableLiveData canGoForward = (androidx.lifecycle.MutableLiveData)object;
      if (fieldId == 0) {
        synchronized (this)
        {
          this.mDirtyFlags |= 0x1L;
          changed = true;
        }
      }
      return changed;
    }
    if (localFieldId == 1)
    {
      androidx.lifecycle.MutableLiveData canGoBack = (androidx.lifecycle.MutableLiveData)object;
      if (fieldId == 0) {
        synchronized (this)
        {
          this.mDirtyFlags |= 0x2L;
          changed = true;
        }
      }
      return changed;
    }
    if (localFieldId == 2)
    {
      androidx.lifecycle.MutableLiveData canRefresh = (androidx.lifecycle.MutableLiveData)object;
      if (fieldId == 0) {
        synchronized (this)
        {
          this.mDirtyFlags |= 0x4L;
          changed = true;
        }
      }
      return changed;
    }
    if (localFieldId == 3)
    {
      LiveData browserControlTheme = (LiveData)object;
      if (fieldId == 0) {
        synchronized (this)
        {
          this.mDirtyFlags |= 0x8L;
          changed = true;
        }
      }
      return changed;
    }
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable)
  {
    boolean handled;
    if (7 == variableId)
    {
      this.viewModel = ((InternalBrowserControlViewModel)variable);
      synchronized (this)
      {
        this.mDirtyFlags |= 0x10L;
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
  public final void onClick(int sourceId, View view)
  {
    // The model is read once per click; without a model every source id does nothing.
    InternalBrowserControlViewModel viewModel = this.viewModel;
    if (sourceId == 1)
    {
      if (viewModel != null) {
        viewModel.getCommandChannel().tryEmit(InternalBrowserControlViewModel.BrowserCommand.GO_BACK);
      }
    }
    else if (sourceId == 2)
    {
      if (viewModel != null) {
        viewModel.getCommandChannel().tryEmit(InternalBrowserControlViewModel.BrowserCommand.GO_FORWARD);
      }
    }
    else if (sourceId == 3)
    {
      if (viewModel != null) {
        viewModel.getCommandChannel().tryEmit(InternalBrowserControlViewModel.BrowserCommand.OPEN_IN_EXTERNAL_BROWSER);
      }
    }
    else if (sourceId == 4)
    {
      if (viewModel != null) {
        viewModel.getCommandChannel().tryEmit(InternalBrowserControlViewModel.BrowserCommand.REFRESH);
      }
    }
  }
  
  @Override
  public void executeBindings()
  {
    long dirtyFlags;
    synchronized (this)
    {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    }
    InternalBrowserControlViewModel viewModel = this.viewModel;
    boolean canGoForward = false;
    boolean canGoBack = false;
    boolean canRefresh = false;
    int backButtonColor = 0;
    int externalButtonColor = 0;
    int backgroundColor = 0;
    int forwardButtonColor = 0;
    int refreshButtonColor = 0;
    boolean darkIcons = false;
    // 0x3F covers all six bits. Each inner block combines its own LiveData bit with 0x10 (model)
    // and 0x20 (initial). For example, a canGoBack change sets 0x2, so only the 0x32 block runs
    // and only the back button's enabled state is updated.
    if ((dirtyFlags & 0x3FL) != 0L)
    {
      if ((dirtyFlags & 0x31L) != 0L)
      {
        LiveData canGoForwardData;
        if (viewModel != null) {
          canGoForwardData = viewModel.getCanGoForward();
        } else {
          canGoForwardData = null;
        }
        // Registration re-points slot 0 at the current model's LiveData, or at null when there is
        // no model, so only the bound model's value drives later rebinds.
        updateLiveDataRegistration(0, canGoForwardData);
        // A missing LiveData or a null value unboxes to false, which leaves the forward button
        // disabled.
        canGoForward = ViewDataBinding.safeUnbox(canGoForwardData != null ? (Boolean)canGoForwardData.getValue() : null);
      }
      if ((dirtyFlags & 0x32L) != 0L)
      {
        LiveData canGoBackData;
        if (viewModel != null) {
          canGoBackData = viewModel.getCanGoBack();
        } else {
          canGoBackData = null;
        }
        updateLiveDataRegistration(1, canGoBackData);
        canGoBack = ViewDataBinding.safeUnbox(canGoBackData != null ? (Boolean)canGoBackData.getValue() : null);
      }
      if ((dirtyFlags & 0x34L) != 0L)
      {
        LiveData canRefreshData;
        if (viewModel != null) {
          canRefreshData = viewModel.getCanRefresh();
        } else {
          canRefreshData = null;
        }
        updateLiveDataRegistration(2, canRefreshData);
        canRefresh = ViewDataBinding.safeUnbox(canRefreshData != null ? (Boolean)canRefreshData.getValue() : null);
      }
      if ((dirtyFlags & 0x38L) != 0L)
      {
        LiveData<InternalBrowserControlTheme> themeData;
        if (viewModel != null) {
          themeData = viewModel.getBrowserControlTheme();
        } else {
          themeData = null;
        }
        updateLiveDataRegistration(3, themeData);
        InternalBrowserControlTheme theme;
        if (themeData != null) {
          theme = themeData.getValue();
        } else {
          theme = null;
        }
        if (theme != null)
        {
          backButtonColor = theme.getBackButtonColor();
          externalButtonColor = theme.getExternalButtonColor();
          backgroundColor = theme.getBackgroundColor();
          forwardButtonColor = theme.getForwardButtonColor();
          refreshButtonColor = theme.getRefreshButtonColor();
        }
        String iconStyle;
        String lowerIconStyle;
        if ((theme != null) && ((iconStyle = theme.getIconStyle()) != null)) {
          lowerIconStyle = iconStyle.toLowerCase(Locale.ENGLISH);
        } else {
          lowerIconStyle = null;
        }
        // Lowercasing with Locale.ENGLISH lets "Dark" or "DARK" match as well. A missing theme or
        // icon style gives false.
        darkIcons = java.util.Objects.equals(lowerIconStyle, "dark");
      }
    }
    if ((dirtyFlags & 0x38L) != 0L)
    {
      this.mboundView5.setBackground(new ColorDrawable(backgroundColor));
      AppExtensionsKt.setBrowserButtonBackground(this.mboundView1, darkIcons);
      AppExtensionsKt.setBrowserButtonBackground(this.mboundView2, darkIcons);
      AppExtensionsKt.setBrowserButtonBackground(this.mboundView3, darkIcons);
      AppExtensionsKt.setBrowserButtonBackground(this.mboundView4, darkIcons);
      // setImageTintList exists from API 21, so older builds keep the default icon colours.
      if (ViewDataBinding.getBuildSdkInt() >= 21)
      {
        this.mboundView1.setImageTintList(ColorStateList.valueOf(backButtonColor));
        this.mboundView2.setImageTintList(ColorStateList.valueOf(forwardButtonColor));
        this.mboundView3.setImageTintList(ColorStateList.valueOf(externalButtonColor));
        this.mboundView4.setImageTintList(ColorStateList.valueOf(refreshButtonColor));
      }
    }
    // The listeners never change, so they are set only on the initial or invalidateAll pass.
    if ((dirtyFlags & 0x20L) != 0L)
    {
      this.mboundView1.setOnClickListener(this.mCallback1);
      this.mboundView2.setOnClickListener(this.mCallback2);
      this.mboundView3.setOnClickListener(this.mCallback3);
      this.mboundView4.setOnClickListener(this.mCallback4);
    }
    // Only the back, forward and refresh buttons follow their LiveData. The external-browser
    // button (mboundView3) has no enabled binding.
    if ((dirtyFlags & 0x32L) != 0L) {
      AppExtensionsKt.setViewEnabled(this.mboundView1, canGoBack);
    }
    if ((dirtyFlags & 0x31L) != 0L) {
      AppExtensionsKt.setViewEnabled(this.mboundView2, canGoForward);
    }
    if ((dirtyFlags & 0x34L) != 0L) {
      AppExtensionsKt.setViewEnabled(this.mboundView4, canRefresh);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 32L;
    }
    requestRebind();
  }
}
