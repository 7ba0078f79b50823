/*
 * Binds a NavigationMenuFooterViewModel to one TextView. executeBindings sets the view's HTML
 * text, text colour, theme background and clickability; a click turns the footer's site URL into a
 * RenviTroImpl that is passed to the model's openLink callback. setVariable and invalidateAll mark
 * bits in mDirtyFlags (0x1 model changed, 0x2 full rebind) under the binding's lock, and
 * executeBindings consumes them. The click path reads RenviTroCreator's static URLs and
 * application id, so these must be set before a link is clicked.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.binding.callback.ClickHandler;
import app.content.navigation2.FooterTheme;
import app.content.navigation2.NavigationMenuFooterViewModel;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;

import edu.ksom.webmobile.R;

public class LinkTextBinding
  extends TitleBinding
  implements ClickHandler.ClickListener
{
  public final View.OnClickListener mCallback1;
  public long mDirtyFlags = -1L;
  
  public LinkTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View view)
  {
    // Slot 0 of the one-slot mapBindings result is the TextView that the superclass keeps as
    // titleView.
    super(bindingComponent, view, 0, (TextView)ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null)[0]);
    this.titleView.setTag(null);
    view.setTag(R.id.dataBinding, this);
    // Source id 1 comes back to onClick. This binding has only one clickable view, so onClick does
    // not look at the id.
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
      this.viewModel = ((NavigationMenuFooterViewModel)variable);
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
    try
    {
      NavigationMenuFooterViewModel viewModel = this.viewModel;
      // A null view model or a null site URL makes the click do nothing.
      if (viewModel != null)
      {
        String url = viewModel.getFooter().getSiteUrl();
        if (url != null)
        {
          // The click fails while RenviTroCreator's app or base URL is unset. The Exception is
          // checked, so it leaves through rethrow, because onClick cannot declare it.
          if ((RenviTroCreator.getAppUrl == null) || (RenviTroCreator.getBaseUrl == null)) {
            throw new Exception("RenviTroCreator.init() must be called before calling create()");
          }
          // The RenviTroImpl combines the clicked site URL with RenviTroCreator's app URL, base
          // URL and application id before it is handed to the model's openLink function.
          RenviTroImpl renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
          viewModel.getOpenLink().invoke(renviTro);
        }
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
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
    NavigationMenuFooterViewModel viewModel = this.viewModel;
    long changedFlags = dirtyFlags & 0x3L;
    FooterTheme theme = null;
    Spanned htmlText = null;
    int backgroundColor = 0;
    int textColor;
    boolean hasLinkUrl;
    if (changedFlags != 0L)
    {
      if (viewModel != null)
      {
        htmlText = viewModel.getHtmlText();
        theme = viewModel.getTheme();
        textColor = viewModel.getTextColor();
        hasLinkUrl = viewModel.getHasLinkUrl();
      }
      else
      {
        htmlText = null;
        hasLinkUrl = false;
        textColor = 0;
      }
      // Without a theme the background colour stays 0, which is fully transparent.
      if (theme != null) {
        backgroundColor = theme.getBackgroundColor();
      }
    }
    else
    {
      hasLinkUrl = false;
      textColor = 0;
    }
    if (changedFlags != 0L)
    {
      this.titleView.setBackground(new ColorDrawable(backgroundColor));
      this.titleView.setTextColor(textColor);
      // htmlText is a Spanned, so the formatting built from the model's HTML reaches the view.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, htmlText);
      // The listener is attached first and clickability is set afterwards, because
      // View.setOnClickListener makes the view clickable. The later setClickable(hasLinkUrl) is
      // what leaves text without a link unclickable.
      this.titleView.setOnClickListener(this.mCallback1);
      this.titleView.setClickable(hasLinkUrl);
    }
  }
  
  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so the throwable passes through unchanged. The RuntimeException
    // return type only lets callers write throw rethrow(...).
    throw (T)thrown;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 2L;
    }
    requestRebind();
  }
}
