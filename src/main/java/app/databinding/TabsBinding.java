/*
 * Abstract binding base that keeps the TabLayout passed in by a subclass constructor, plus an
 * EmptyLayoutViewModel field for a subclass to bind.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.navigation.model.EmptyLayoutViewModel;

import com.google.android.material.tabs.TabLayout;

public abstract class TabsBinding
  extends ViewDataBinding
{
  public EmptyLayoutViewModel viewModel;
  public final TabLayout tabLayout;
  
  public TabsBinding(Object bindingComponent, View root, int localFieldCount, TabLayout tabLayout)
  {
    super(bindingComponent, root, localFieldCount);
    this.tabLayout = tabLayout;
  }
}
