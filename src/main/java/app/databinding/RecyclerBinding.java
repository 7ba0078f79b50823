/*
 * Abstract base holding the UserMenuViewModel that ContentListBinding assigns in setVariable and
 * reads in executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.presenter.usermenu.UserMenuViewModel;

public abstract class RecyclerBinding
  extends ViewDataBinding
{
  public UserMenuViewModel viewModel;
  
  public RecyclerBinding(Object bindingComponent, View root, int localFieldCount)
  {
    super(bindingComponent, root, localFieldCount);
  }
}
