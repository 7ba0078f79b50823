/*
 * Abstract base that holds the InternalBrowserControlViewModel a subclass binding reads, and
 * passes construction straight to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.InternalBrowserControlViewModel;

public abstract class NavBarBinding
  extends ViewDataBinding
{
  public InternalBrowserControlViewModel viewModel;
  
  public NavBarBinding(Object bindingComponent, View root, int localFieldCount)
  {
    super(bindingComponent, root, localFieldCount);
  }
}
