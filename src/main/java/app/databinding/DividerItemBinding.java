/*
 * Binds a navigation menu section header view model into a frame that holds a divider view and a
 * text label. executeBindings reads the theme and the section title, then derives a background
 * colour, a text colour, four paddings and two null checks from them. The divider's visibility
 * comes from the title being null and the label's from it being non-null, so the two always switch
 * together. setVariable marks the change in the lock-protected mDirtyFlags field and schedules the
 * pass that consumes it.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.content.navigation2.NavigationMenuSectionHeaderViewModel;
import app.theme.NavigationMenuTheme;
import app.theme.Padding;
import edu.ksom.webmobile.R;

public class DividerItemBinding extends PlaceholderBinding {

    public final FrameLayout container;
    // views
    public final TextView label;
    public final View view;

    public DividerItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Three bound views are mapped: index 0 is the background frame, 1 is the divider view and
        // 2 is the label.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private DividerItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              );
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.label = (TextView) bindings[2];
        this.label.setTag(null);
        this.view = (View) bindings[1];
        this.view.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // The all-ones start value is replaced by the full-bind bit. The first pass therefore
            // runs with no view model and writes colour 0, zero padding and a null title.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is handled. The cast throws ClassCastException for a value of another
        // type, while null is allowed and binds as no theme and no title.
        if (7 == variableId) {
            this.viewModel = (NavigationMenuSectionHeaderViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock keeps a concurrent setVariable from
            // being lost, because it sets new bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final NavigationMenuSectionHeaderViewModel viewModel = this.viewModel;
        Padding viewModelThemeSectionHeaderPadding = null;
        String viewModelSectionTitle = null;
        int viewModelThemePaddingTop = 0;
        int viewModelThemeBackgroundColor = 0;
        boolean viewModelSectionTitleNotNull;
        boolean viewModelSectionTitleNull;
        int viewModelThemePaddingLeft;
        int viewModelThemePaddingBottom;
        int viewModelThemePaddingRight;
        int viewModelThemeTextColor;
        int viewModelThemePaddingTop3;

        if ((dirtyFlags & 0x3L) != 0) {
                NavigationMenuTheme viewModelTheme;
                if (viewModel != null) {
                    // read viewModel.theme
                    viewModelTheme = viewModel.getTheme();
                    // read viewModel.sectionTitle
                    viewModelSectionTitle = viewModel.getSectionTitle();
                }
                else {
                    viewModelTheme = null;
                    viewModelSectionTitle = null;
                }

                // A missing theme leaves the padding object null and both colours 0, so every
                // colour and padding written below is 0.
                if (viewModelTheme != null) {
                    // read viewModel.theme.sectionHeaderPadding
                    viewModelThemeSectionHeaderPadding = viewModelTheme.getHeadingPadding();
                    // read viewModel.theme.sectionHeaderBackgroundColor
                    viewModelThemeBackgroundColor = viewModelTheme.getHeadingBackgroundColor();
                    // read viewModel.theme.sectionHeaderTextColor
                    viewModelThemeTextColor = viewModelTheme.getHeadingTextColor();
                }
                else {
                    viewModelThemeTextColor = 0;
                    viewModelThemeBackgroundColor = 0;
                }

                // read (viewModel.sectionTitle==null)
                viewModelSectionTitleNull = (viewModelSectionTitle) == (null);
                // read (viewModel.sectionTitle!=null)
                viewModelSectionTitleNotNull = (viewModelSectionTitle) != (null);

                if (viewModelThemeSectionHeaderPadding != null) {
                    viewModelThemePaddingRight = viewModelThemeSectionHeaderPadding.end;
                    viewModelThemePaddingLeft = viewModelThemeSectionHeaderPadding.start;
                    viewModelThemePaddingTop = viewModelThemeSectionHeaderPadding.top;
                    viewModelThemePaddingBottom = viewModelThemeSectionHeaderPadding.bottom;
                }
                else {
                    // Top padding is not reset here because it is initialised to 0 above. With no
                    // padding object, all four sides bind as 0.
                    viewModelThemePaddingRight = 0;
                    viewModelThemePaddingLeft = 0;
                    viewModelThemePaddingBottom = 0;
                }
                // the divider height and the label's top padding are three times the top padding
                viewModelThemePaddingTop3 = (viewModelThemePaddingTop) * (3);
        }
        else {
            // These zeros never reach a view, because the write block below tests the same bits;
            // they only satisfy definite assignment.
            viewModelThemePaddingTop3 = 0;
            viewModelThemeTextColor = 0;
            viewModelThemePaddingRight = 0;
            viewModelSectionTitleNotNull = false;
            viewModelSectionTitleNull = false;
            viewModelThemePaddingLeft = 0;
            viewModelThemePaddingBottom = 0;
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // A new ColorDrawable is built on every pass from the theme's heading background
            // colour.
            this.container.setBackground(new ColorDrawable(viewModelThemeBackgroundColor));
            this.view.setVisibility(AppExtensionsKt.toVisibility(viewModelSectionTitleNull));
            // With a theme top padding of 8, the divider's minimum height is 24 and the label's
            // top padding is also 24. Start, end and bottom padding are copied one to one.
            this.view.setMinimumHeight(viewModelThemePaddingTop3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, viewModelSectionTitle);
            this.label.setTextColor(viewModelThemeTextColor);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.label, viewModelThemePaddingTop3);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.label, viewModelThemePaddingRight);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.label, viewModelThemePaddingBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.label, viewModelThemePaddingLeft);
            this.label.setVisibility(AppExtensionsKt.toVisibility(viewModelSectionTitleNotNull));
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered here, so there is never a field change to handle.
        return false;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-bind bit is set. Because the write block tests the mask 0x3, that bit
            // alone re-applies every colour, padding, text and visibility.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
