/*
 * Abstract base for LinkTextBinding. It keeps the TextView given by the subclass as titleView, and
 * the footer view model that the subclass's bindings and click handler read.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.NavigationMenuFooterViewModel;

public abstract class TitleBinding
  extends ViewDataBinding
{
  public NavigationMenuFooterViewModel viewModel;
  public final TextView titleView;
  
  public TitleBinding(Object bindingComponent, View root, int localFieldCount, TextView titleView)
  {
    super(bindingComponent, root, localFieldCount);
    this.titleView = titleView;
  }
}
