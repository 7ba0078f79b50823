/*
 * Abstract binding base for a layout with a root LinearLayout and two text views. Subclasses pass
 * the mapped views to the constructor, which keeps them in final fields, and the link view model
 * sits in the public field.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.presenter.usermenu.UserMenuLinkViewModel;

public abstract class LinearTextBinding extends ViewDataBinding {

    // variables
    public UserMenuLinkViewModel viewModel;
    // views
    public final LinearLayout rootLayout;
    public final TextView firstText;
    public final TextView secondText;

    public LinearTextBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout rootLayout, TextView firstText, TextView secondText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.firstText = firstText;
        this.secondText = secondText;
    }

}
