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

/**
 * Binds a section header: a titled label, or a bare divider when there is no title, both colored
 * and padded from the theme.
 */
public class DividerItemBinding extends PlaceholderBinding {

    public final FrameLayout container;
    // views
    public final TextView label;
    public final View view;

    public DividerItemBinding(c.m.e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.z(bindingComponent, root, 3, null));
    }

    /**
     * bindings needs at least 3 entries: 0 the FrameLayout container, 1 the divider view, 2 the
     * label TextView. Other types throw ClassCastException.
     */
    private DividerItemBinding(c.m.e_2 bindingComponent, View root, Object[] bindings) {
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
            // Only flag 1 is pending at first, so the first pass applies defaults before a view
            // model is set.
            mDirtyFlags = 0x2L;
        }
        D();
    }
    @Override
    public boolean G(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted. It stores the view model, marks flag 0x1 and returns
        // true. Other ids return false.
        if (7 == variableId) {
            this.viewModel = (NavigationMenuSectionHeaderViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            s(7);
            D();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void t() {
        long dirtyFlags = 0;
        // Flags are read and cleared together under the lock, so a change marked during this pass
        // stays for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final NavigationMenuSectionHeaderViewModel viewModel = this.viewModel;
        Padding viewModelThemeSectionHeaderPadding = null;
        String viewModelSectionTitle = null;
        // Starts at 0 and is not reset when the padding is missing, so a missing padding gives a
        // divider height of 0.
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
                    viewModelTheme = viewModel.theme;
                    // read viewModel.sectionTitle
                    viewModelSectionTitle = viewModel.sectionTitle;
                }
                else {
                    viewModelTheme = null;
                    viewModelSectionTitle = null;
                }

                if (viewModelTheme != null) {
                    // read viewModel.theme.sectionHeaderPadding
                    viewModelThemeSectionHeaderPadding = viewModelTheme.sectionHeaderPadding;
                    // read viewModel.theme.sectionHeaderBackgroundColor
                    viewModelThemeBackgroundColor = viewModelTheme.sectionHeaderBackgroundColor;
                    // read viewModel.theme.sectionHeaderTextColor
                    viewModelThemeTextColor = viewModelTheme.sectionHeaderTextColor;
                }
                else {
                    // With no theme, the text color and background are 0, which makes the
                    // background transparent.
                    viewModelThemeTextColor = 0;
                    viewModelThemeBackgroundColor = 0;
                }

                // read (viewModel.sectionTitle==null)
                viewModelSectionTitleNull = (viewModelSectionTitle) == (null);
                // read (viewModel.sectionTitle!=null)
                viewModelSectionTitleNotNull = (viewModelSectionTitle) != (null);

                if (viewModelThemeSectionHeaderPadding != null) {
                    viewModelThemePaddingRight = viewModelThemeSectionHeaderPadding.right;
                    viewModelThemePaddingLeft = viewModelThemeSectionHeaderPadding.left;
                    viewModelThemePaddingTop = viewModelThemeSectionHeaderPadding.top;
                    viewModelThemePaddingBottom = viewModelThemeSectionHeaderPadding.bottom;
                }
                else {
                    viewModelThemePaddingRight = 0;
                    viewModelThemePaddingLeft = 0;
                    viewModelThemePaddingBottom = 0;
                }
                // the divider height and the label's top padding are three times the top padding
                viewModelThemePaddingTop3 = (viewModelThemePaddingTop) * (3);
        }
        else {
            viewModelThemePaddingTop3 = 0;
            viewModelThemeTextColor = 0;
            viewModelThemePaddingRight = 0;
            viewModelSectionTitleNotNull = false;
            viewModelSectionTitleNull = false;
            viewModelThemePaddingLeft = 0;
            viewModelThemePaddingBottom = 0;
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // Every setter is guarded by the same mask, so a pass with no pending flags changes no
            // view.
            this.container.setBackground(new ColorDrawable(viewModelThemeBackgroundColor));
            this.view.setVisibility(AppExtensionsKt.toVisibility(viewModelSectionTitleNull));
            this.view.setMinimumHeight(viewModelThemePaddingTop3);
            c.j.a.K(this.label, viewModelSectionTitle);
            this.label.setTextColor(viewModelThemeTextColor);
            c.j.a.I(this.label, viewModelThemePaddingTop3);
            c.j.a.G(this.label, viewModelThemePaddingRight);
            c.j.a.F(this.label, viewModelThemePaddingBottom);
            c.j.a.H(this.label, viewModelThemePaddingLeft);
            this.label.setVisibility(AppExtensionsKt.toVisibility(viewModelSectionTitleNotNull));
        }
    }

    @Override
    public boolean w() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean A(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
    flag mapping end*/
}
