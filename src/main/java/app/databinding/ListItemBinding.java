/*
 * Binds a UserMenuLinkViewModel to a menu row. The row has an outer LinearLayout that takes clicks
 * and the background colour, an icon ImageView, an inner layout whose padding depends on whether
 * the icon shows, and two TextViews for subtitle and title. setVariable marks bit 0x1, and
 * construction or invalidateAll sets bit 0x2; executeBindings then reads the model and its theme
 * once and applies everything. Clicks go through ClickHandler to onClick, which calls the model's
 * onClick callback.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.binding.callback.ClickHandler;
import app.ui.bindings.ImageViewBindings;
import app.presenter.usermenu.UserMenuLinkViewModel;
import app.theme.Padding;
import app.theme.UserMenuTheme;

import edu.ksom.webmobile.R;

public class ListItemBinding
  extends LinearTextBinding
  implements ClickHandler.ClickListener
{
  public final View.OnClickListener mCallback1;
  public long mDirtyFlags = -1L;
  public final LinearLayout mboundView0;
  public final ImageView mboundView1;
  
  public ListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View view)
  {
    // Five slots: 0 is the outer layout, 1 the icon, and 2 to 4 the inner layout and text views
    // kept by the superclass.
    this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, null, null));
  }
  
  private ListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings)
  {
    super(bindingComponent, view, 0, (LinearLayout)bindings[2], (TextView)bindings[4], (TextView)bindings[3]);
    this.mboundView0 = ((LinearLayout)bindings[0]);
    this.mboundView0.setTag(null);
    this.mboundView1 = ((ImageView)bindings[1]);
    this.mboundView1.setTag(null);
    this.rootLayout.setTag(null);
    this.firstText.setTag(null);
    this.secondText.setTag(null);
    view.setTag(R.id.dataBinding, this);
    this.mCallback1 = new ClickHandler(this, 1);
    synchronized (this)
    {
      this.mDirtyFlags = 2L;
    }
    requestRebind();
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable)
  {
    boolean handled;
    if (7 == variableId)
    {
      this.viewModel = ((UserMenuLinkViewModel)variable);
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
  public final void onClick(int sourceId, View view)
  {
    UserMenuLinkViewModel viewModel = this.viewModel;
    // A click with no model set is ignored.
    if (viewModel != null) {
      viewModel.getOnClick().invoke();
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
    UserMenuLinkViewModel viewModel = this.viewModel;
    long changedFlags = dirtyFlags & 0x3L;
    String url = null;
    String icon = null;
    UserMenuTheme theme = null;
    String title = null;
    String subtitle = null;
    boolean subtitleVisible = false;
    boolean iconVisible = false;
    ColorStateList titleColors = null;
    int subtitleColor = 0;
    float titleTextSize = 0.0F;
    int backgroundColor = 0;
    float subtitleTextSize = 0.0F;
    if (changedFlags != 0L)
    {
      if (viewModel != null)
      {
        url = viewModel.getUrl();
        icon = viewModel.getIcon();
        theme = viewModel.getTheme();
        title = viewModel.getTitle();
        subtitle = viewModel.getSubtitle();
      }
      // The icon counts as visible when the URL is non-null. The icon string plays no part here
      // and only feeds the content description.
      iconVisible = url != null;
      subtitleVisible = subtitle != null;
      // Mark which padding set has to be read, depending on whether the icon is shown.
      if (iconVisible) {
        dirtyFlags = dirtyFlags | 0x8L | 0x20L | 0x80L | 0x200L;
      } else {
        dirtyFlags = dirtyFlags | 0x4L | 0x10L | 0x40L | 0x100L;
      }
      if (theme != null) {
        titleColors = AppExtensionsKt.pressedColorStateList(theme.getLinkColor(), theme.getLinkSelectedColor());
        subtitleColor = theme.getLinkSecondaryColor();
        titleTextSize = theme.getLinkTextSize();
        backgroundColor = theme.getLinkBackgroundColor();
        subtitleTextSize = theme.getLinkSecondaryTextSize();
      }
    }
    int visibleTop = 0;
    int visibleEnd = 0;
    int visibleBottom = 0;
    int visibleStart = 0;
    // 0x2A8 is 0x8|0x20|0x80|0x200, the bits added for a visible icon. These extra bits exist only
    // in the local dirtyFlags and are never stored. For example, a non-null url adds them, so this
    // block reads the icon-visible padding while the 0x154 block is skipped and its values stay 0.
    if ((dirtyFlags & 0x2A8L) != 0L)
    {
      Padding padding;
      if (theme != null) {
        padding = theme.getLinkContainerPaddingIfIconVisible();
      } else {
        padding = null;
      }
      if (((dirtyFlags & 0x80L) != 0L) && (padding != null)) {
        visibleEnd = padding.end;
      }
      if (((dirtyFlags & 0x8L) != 0L) && (padding != null)) {
        visibleStart = padding.start;
      }
      if (((dirtyFlags & 0x200L) != 0L) && (padding != null)) {
        visibleBottom = padding.bottom;
      }
      if (((dirtyFlags & 0x20L) != 0L) && (padding != null)) {
        visibleTop = padding.top;
      }
    }
    int hiddenTop = 0;
    int hiddenBottom = 0;
    int hiddenEnd = 0;
    int hiddenStart = 0;
    // 0x154 is 0x4|0x10|0x40|0x100, added when the URL is null. With no theme, both blocks yield
    // zero padding.
    if ((dirtyFlags & 0x154L) != 0L)
    {
      Padding padding;
      if (theme != null) {
        padding = theme.getLinkContainerPaddingIfIconNotVisible();
      } else {
        padding = null;
      }
      if (((dirtyFlags & 0x10L) != 0L) && (padding != null)) {
        hiddenTop = padding.top;
      }
      if (((dirtyFlags & 0x100L) != 0L) && (padding != null)) {
        hiddenBottom = padding.bottom;
      }
      if (((dirtyFlags & 0x40L) != 0L) && (padding != null)) {
        hiddenEnd = padding.end;
      }
      if (((dirtyFlags & 0x4L) != 0L) && (padding != null)) {
        hiddenStart = padding.start;
      }
    }
    int paddingStart;
    int paddingTop;
    int paddingEnd;
    int paddingBottom;
    if ((dirtyFlags & 0x3L) != 0L)
    {
      // The ternaries pick the same padding set that the bits chose above, so the zeros of the
      // unread set never reach the view.
      paddingStart = iconVisible ? visibleStart : hiddenStart;
      paddingTop = iconVisible ? visibleTop : hiddenTop;
      paddingEnd = iconVisible ? visibleEnd : hiddenEnd;
      paddingBottom = iconVisible ? visibleBottom : hiddenBottom;
    }
    else
    {
      paddingStart = 0;
      paddingTop = 0;
      paddingEnd = 0;
      paddingBottom = 0;
    }
    // The listener never changes, so it is attached only on a full rebind (bit 0x2) and not on
    // each model change.
    if ((dirtyFlags & 0x2L) != 0L) {
      this.mboundView0.setOnClickListener(this.mCallback1);
    }
    if ((dirtyFlags & 0x3L) != 0L)
    {
      this.mboundView0.setBackground(new ColorDrawable(backgroundColor));
      // A null URL both hides the icon and passes null to bindImageViewUri.
      this.mboundView1.setVisibility(AppExtensionsKt.toVisibility(iconVisible));
      ImageViewBindings.bindImageViewUri(this.mboundView1, url, null);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.rootLayout, paddingTop);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.rootLayout, paddingEnd);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.rootLayout, paddingBottom);
      androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.rootLayout, paddingStart);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstText, subtitle);
      this.firstText.setTextColor(subtitleColor);
      this.firstText.setVisibility(AppExtensionsKt.toVisibility(subtitleVisible));
      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the theme's text sizes are applied as raw pixels.
      this.firstText.setTextSize(0, subtitleTextSize);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondText, title);
      this.secondText.setTextColor(titleColors);
      this.secondText.setTextSize(0, titleTextSize);
      if (ViewDataBinding.getBuildSdkInt() >= 4) {
        this.mboundView1.setContentDescription(icon);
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
