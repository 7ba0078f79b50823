/*
 * Abstract base for navigation link bindings. It holds the link view model slot and the container,
 * subtitle and title views. Subclasses map these views from the layout, pass them up in that order
 * and then clear their tags.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.content.navigation2.NavigationMenuLinkViewModel;

public abstract class NavItemBinding extends ViewDataBinding {

    public NavigationMenuLinkViewModel viewModel;
    public final LinearLayout container;
    public final TextView subtitleView;
    public final TextView titleView;

    public NavItemBinding(Object bindingComponent, View root, int localFieldCount
        , LinearLayout container, TextView subtitleView, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
