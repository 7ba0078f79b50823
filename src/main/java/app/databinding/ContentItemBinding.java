/*
 * Abstract binding base that holds the section heading view model in a public field, which
 * concrete layouts such as TextBannerBinding set and read while binding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.presenter.usermenu.UserMenuSectionHeadingViewModel;

public abstract class ContentItemBinding extends ViewDataBinding {

    // variables
    public UserMenuSectionHeadingViewModel viewModel;

    public ContentItemBinding(Object bindingComponent, View root, int localFieldCount
    ) {
        super(bindingComponent, root, localFieldCount);
    }

}
