/*
 * Binds a user menu section heading: the model's text goes into a title view, and its theme
 * supplies colours and padding to both the title and a divider view. The divider gets toVisibility
 * of "text is null" and the title gets toVisibility of "text is not null", so the two views always
 * receive opposite flags. Setting the view model sets bit 0x1 and a full invalidation sets 0x2.
 * executeBindings re-reads the model and applies every view property whenever either bit is set.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.presenter.usermenu.UserMenuSectionHeadingViewModel;
import app.theme.Padding;
import app.theme.UserMenuTheme;
import app.utils.AppExtensionsKt;

import edu.ksom.webmobile.R;

public class TextBannerBinding extends ContentItemBinding {

    public long dirtyFlags = -1L;
    // views
    public final FrameLayout rootLayout;
    public final View divider;
    public final TextView titleText;

    public TextBannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // No id table is given, so all three views are found by their tags, which the constructor
        // clears after mapping.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private TextBannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        // Slot order comes from the layout: 0 root, 1 divider, 2 title text.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // Start with the full-rebind bit so the first pass runs even before a view model is set.
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            // Other ids return false; a value of another type under id 7 fails the cast.
            setViewModel((UserMenuSectionHeadingViewModel) variable);
        } else
            variableSet = false;
        return variableSet;

    }

    private void setViewModel(UserMenuSectionHeadingViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property 7 changed, then schedules executeBindings.
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock keeps a change made during binding from being
            // lost; it sets new bits for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults are what reach the views when the model, its theme or its padding is
        // null.
        boolean viewModelTextNull = false;
        boolean viewModelTextNotNull = false;
        UserMenuTheme viewModelTheme = null;
        int viewModelThemeHeadingBackgroundColor = 0;
        UserMenuSectionHeadingViewModel viewModel = this.viewModel;

        int viewModelThemeHeadingPaddingTop = 0;
        int viewModelThemeHeadingTextColor = 0;
        String viewModelText = null;
        Padding viewModelThemeHeadingPadding = null;
        int viewModelThemeHeadingPaddingEnd = 0;
        int viewModelThemeHeadingPaddingBottom = 0;
        int viewModelThemeHeadingPaddingStart = 0;

        // Each read is guarded, so a null link anywhere in model, theme and padding leaves the
        // later values at their defaults instead of throwing.
        if ((dirtyFlags & 0x3l) != 0) {

            if (viewModel != null) {
                // read viewModel.theme
                viewModelTheme = viewModel.getTheme();
                // read viewModel.text
                viewModelText = viewModel.getText();
            }

            if (viewModelTheme != null) {
                // read viewModel.theme.headingBackgroundColor
                viewModelThemeHeadingBackgroundColor = viewModelTheme.getHeadingBackgroundColor();
                // read viewModel.theme.headingPadding
                viewModelThemeHeadingPadding = viewModelTheme.getHeadingPadding();
                // read viewModel.theme.headingTextColor
                viewModelThemeHeadingTextColor = viewModelTheme.getHeadingTextColor();
            }

            // Both flags come from the same text value, so exactly one of them is true.
            viewModelTextNull = viewModelText == null;
            viewModelTextNotNull = viewModelText != null;

            // Example: padding top 16, end 8, bottom 16, start 8 puts those four values on the
            // title view and gives the divider a minimum height of 16.
            if (viewModelThemeHeadingPadding != null) {
                // read viewModel.theme.headingPadding.top
                viewModelThemeHeadingPaddingTop = viewModelThemeHeadingPadding.top;
                // read viewModel.theme.headingPadding.end
                viewModelThemeHeadingPaddingEnd = viewModelThemeHeadingPadding.end;
                // read viewModel.theme.headingPadding.bottom
                viewModelThemeHeadingPaddingBottom = viewModelThemeHeadingPadding.bottom;
                // read viewModel.theme.headingPadding.start
                viewModelThemeHeadingPaddingStart = viewModelThemeHeadingPadding.start;
            }
        }
        // Uses the same 0x3 mask as the read block, so every value read above is applied together;
        // with a null model the views get colour 0, which is a transparent ColorDrawable, zero
        // padding and null text.
        if ((dirtyFlags & 0x3l) != 0) {
            // without a heading text the divider takes the heading's top padding as height
            this.divider.setBackground(new ColorDrawable(viewModelThemeHeadingBackgroundColor));
            this.divider.setVisibility(AppExtensionsKt.toVisibility(viewModelTextNull));
            this.divider.setMinimumHeight(viewModelThemeHeadingPaddingTop);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelText);
            this.titleText.setTextColor(viewModelThemeHeadingTextColor);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.titleText, viewModelThemeHeadingPaddingTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.titleText, viewModelThemeHeadingPaddingEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.titleText, viewModelThemeHeadingPaddingBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.titleText, viewModelThemeHeadingPaddingStart);
            // The title background uses the same heading colour as the divider, so whichever view
            // is shown fills the heading area with one colour.
            this.titleText.setBackground(new ColorDrawable(viewModelThemeHeadingBackgroundColor));
            this.titleText.setVisibility(AppExtensionsKt.toVisibility(viewModelTextNotNull));
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than adds to the flags; 0x2 alone already passes both 0x3 tests.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
