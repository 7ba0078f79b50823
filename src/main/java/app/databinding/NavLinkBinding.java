/*
 * Binds a navigation menu link view model into a clickable row with an icon, a title and a
 * subtitle. executeBindings reads the view model and its theme and builds the icon address through
 * RenviTroImpl. It then picks one of the theme's two container paddings by whether that address
 * exists, using extra bits in a local copy of the dirty flags to mark which padding values to
 * read. Clicks reach onClick, which reads the view model at click time and passes its current url
 * creator value to the open-link function. Anything thrown during the pass leaves through rethrow
 * unchanged.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;

import app.utils.AppExtensionsKt;
import app.binding.callback.ClickHandler;
import app.content.navigation2.NavigationMenuLinkViewModel;
import app.ui.bindings.ImageViewBindings;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.theme.NavigationMenuTheme;
import app.theme.Padding;
import edu.ksom.webmobile.R;

public class NavLinkBinding extends NavItemBinding  implements ClickHandler.ClickListener {

    public final LinearLayout linkLayout;
    // views
    public final ImageView icon;
    // listeners
    public final View.OnClickListener mCallback1;

    public NavLinkBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five bound views are mapped: index 0 is the link row, 1 the icon, 2 the container, 3 the
        // title and 4 the subtitle. The last three go to the base class.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null));
    }

    private NavLinkBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (LinearLayout) bindings[2]
              , (TextView) bindings[4]
              , (TextView) bindings[3]
                );
        this.linkLayout = (LinearLayout) bindings[0];
        this.linkLayout.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.container.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback1 = new ClickHandler(this, 1);
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted; any other id returns false and sets no bits.
        if (7 == variableId) {
            this.viewModel = (NavigationMenuLinkViewModel) variable;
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
        // The pass runs inside a try block. The checked Exception raised for an uninitialised
        // RenviTroCreator, or anything else thrown, therefore leaves through rethrow as the same
        // object.
        try {
            long dirtyFlags = 0;
            synchronized(this) {
                dirtyFlags = mDirtyFlags;
                // The bits are taken and cleared under the lock. If the pass later aborts by
                // throwing, the views keep their old values until the next setVariable or
                // invalidateAll.
                mDirtyFlags = 0;
            }
            final NavigationMenuLinkViewModel viewModel = this.viewModel;
            boolean viewModelSubtitleNotNull;
            String viewModelIconUrl;
            NavigationMenuTheme viewModelTheme;
            String viewModelTitle;
            String viewModelSubtitle;
            boolean viewModelIconUrlNotNull;
            ColorStateList viewModelCreateColorStateListColorSStateList;
            int viewModelThemeLinkSecondaryColor;
            float viewModelThemeLinkTextSize;
            int viewModelThemeBackgroundColor;
            float viewModelThemeLinkSecondaryTextSize;
            String viewModelIconDescription;

            if ((dirtyFlags & 0x3L) != 0) {
                // The subtitle flag starts true and is cleared only when the subtitle read below
                // is null, so a null view model also ends with false.
                viewModelSubtitleNotNull = true;
                if (viewModel != null) {
                    // read viewModel.menuLink.iconUrl
                    String viewModelMenuLinkUrl = viewModel.getMenuLink().getIconUrl();
                    if (viewModelMenuLinkUrl != null) {
                        // build the icon url for the link
                        if (!(RenviTroCreator.getAppUrl != null && RenviTroCreator.getBaseUrl != null)) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        // The link's icon URL, the two checked fields and the application id go to
                        // RenviTroImpl. The result of getModule is the address bound to the icon,
                        // and its presence decides the padding.
                        viewModelIconUrl = new RenviTroImpl(viewModelMenuLinkUrl, RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId).getModule();
                    }
                    else {
                        viewModelIconUrl = null;
                    }
                    // read viewModel.iconDescription
                    viewModelIconDescription = viewModel.getIconDescription();
                    // read viewModel.theme
                    viewModelTheme = viewModel.getTheme();
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                }
                else {
                    viewModelSubtitle = null;
                    viewModelIconUrl = null;
                    viewModelIconDescription = null;
                    viewModelTheme = null;
                    viewModelTitle = null;
                }

                // This flag drives icon visibility, which padding set is read and which padding
                // values reach the container.
                viewModelIconUrlNotNull = viewModelIconUrl != null;
                // With no theme, the normal and selected colours fall back to the two default
                // navigation menu link colour resources. pressedColorStateList turns that pair
                // into the title's ColorStateList.
                viewModelCreateColorStateListColorSStateList = AppExtensionsKt.pressedColorStateList(
                        viewModelTheme != null ? viewModelTheme.getLinkColor() : ContextCompat.getColor(getRoot().getContext(), R.color.defaultNavmenuLinkColor),
                        viewModelTheme != null ? viewModelTheme.getLinkSelectedColor() : ContextCompat.getColor(getRoot().getContext(), R.color.defaultNavmenuLinkSelectedColor));
                if (viewModelSubtitle == null) {
                    viewModelSubtitleNotNull = false;
                }
            if((dirtyFlags & 0x3L) != 0) {
                // select the icon or no-icon padding below
                if(viewModelIconUrlNotNull) {
                        // These bits exist only in the local copy and mark the icon padding sides:
                        // 0x8 bottom, 0x20 start, 0x80 end and 0x200 top. Together they form the
                        // mask 0x2A8 tested below.
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        // These bits mark the no-icon padding sides: 0x4 bottom, 0x10 start, 0x40
                        // end and 0x100 top. Together they form the mask 0x154.
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }

                if (viewModelTheme != null) {
                    // read viewModel.theme.linkSecondaryColor
                    viewModelThemeLinkSecondaryColor = viewModelTheme.getLinkSecondaryColor();
                    // read viewModel.theme.linkTextSize
                    viewModelThemeLinkTextSize = viewModelTheme.getLinkTextSize();
                    // read viewModel.theme.backgroundColor
                    viewModelThemeBackgroundColor = viewModelTheme.getLinkBackgroundColor();
                    // read viewModel.theme.linkSecondaryTextSize
                    viewModelThemeLinkSecondaryTextSize = viewModelTheme.getLinkSecondaryTextSize();
                }
                else {
                    // Without a theme, both text sizes and both colours are 0, so the title and
                    // subtitle are sized at 0 pixels.
                    viewModelThemeLinkSecondaryTextSize = 0.0f;
                    viewModelThemeLinkTextSize = 0.0f;
                    viewModelThemeLinkSecondaryColor = 0;
                    viewModelThemeBackgroundColor = 0;
                }
            }
            else {
                // When neither bit is set, nothing is written below, so these values only satisfy
                // definite assignment.
                viewModelThemeLinkSecondaryTextSize = 0.0f;
                viewModelThemeLinkTextSize = 0.0f;
                viewModelSubtitle = null;
                viewModelIconUrl = null;
                viewModelIconDescription = null;
                viewModelCreateColorStateListColorSStateList = null;
                viewModelTheme = null;
                viewModelThemeLinkSecondaryColor = 0;
                viewModelThemeBackgroundColor = 0;
                viewModelTitle = null;
                viewModelIconUrlNotNull = false;
                viewModelSubtitleNotNull = false;
            }

            int viewModelLinkPaddingTop;
            int viewModelLinkPaddingRight;
            int viewModelLinkPaddingLeft;
            int viewModelLinkPaddingBottom;
            // This block is reached only when no icon address exists, because the icon branch sets
            // none of the 0x154 bits.
            if ((dirtyFlags & 0x154L) != 0) {
                // read viewModel.theme.noIconPadding
                Padding viewModelThemeNoIconPadding;
                if (viewModelTheme != null) {
                    viewModelThemeNoIconPadding = viewModelTheme.getLinkContainerPaddingIfIconNotVisible();
                }
                else {
                    viewModelThemeNoIconPadding = null;
                }
                if ((dirtyFlags & 0x4L) != 0 && viewModelThemeNoIconPadding != null) {
                    viewModelLinkPaddingBottom = viewModelThemeNoIconPadding.bottom;
                }
                else {
                    viewModelLinkPaddingBottom = 0;
                }
                if ((dirtyFlags & 0x40L) != 0 && viewModelThemeNoIconPadding != null) {
                    viewModelLinkPaddingRight = viewModelThemeNoIconPadding.end;
                }
                else {
                    viewModelLinkPaddingRight = 0;
                }
                if ((dirtyFlags & 0x100L) != 0 && viewModelThemeNoIconPadding != null) {
                    viewModelLinkPaddingTop = viewModelThemeNoIconPadding.top;
                }
                else {
                    viewModelLinkPaddingTop = 0;
                }
                if ((dirtyFlags & 0x10L) != 0 && viewModelThemeNoIconPadding != null) {
                    viewModelLinkPaddingLeft = viewModelThemeNoIconPadding.start;
                }
                else {
                    viewModelLinkPaddingLeft = 0;
                }
            }
            else {
                viewModelLinkPaddingLeft = 0;
                viewModelLinkPaddingRight = 0;
                viewModelLinkPaddingTop = 0;
                viewModelLinkPaddingBottom = 0;
            }

            int viewModelIconPaddingLeft;
            int viewModelIconPaddingRight;
            int viewModelIconPaddingTop;
            int viewModelIconPaddingBottom;
            // This block is reached only when an icon address exists, because the no-icon branch
            // sets none of the 0x2A8 bits.
            if ((dirtyFlags & 0x2A8L) != 0) {
                // read viewModel.theme.iconPadding
                Padding viewModelThemeIconPadding;
                if (viewModelTheme != null) {
                    viewModelThemeIconPadding = viewModelTheme.getLinkContainerPaddingIfIconVisible();
                }
                else {
                    viewModelThemeIconPadding = null;
                }
                if ((dirtyFlags & 0x20L) != 0 && viewModelThemeIconPadding != null) {
                    viewModelIconPaddingLeft = viewModelThemeIconPadding.start;
                }
                else {
                    viewModelIconPaddingLeft = 0;
                }
                if ((dirtyFlags & 0x8L) != 0 && viewModelThemeIconPadding != null) {
                    viewModelIconPaddingBottom = viewModelThemeIconPadding.bottom;
                }
                else {
                    viewModelIconPaddingBottom = 0;
                }
                if ((dirtyFlags & 0x200L) != 0 && viewModelThemeIconPadding != null) {
                    viewModelIconPaddingTop = viewModelThemeIconPadding.top;
                }
                else {
                    viewModelIconPaddingTop = 0;
                }
                viewModelIconPaddingRight = (dirtyFlags & 0x80L) != 0 && viewModelThemeIconPadding != null ? viewModelThemeIconPadding.end : 0;
            }
            else {
                viewModelIconPaddingRight = 0;
                viewModelIconPaddingBottom = 0;
                viewModelIconPaddingLeft = 0;
                viewModelIconPaddingTop = 0;
            }

            int containerPaddingLeft;
            int containerPaddingTop;
            // Each side takes the icon padding when an icon address exists, else the no-icon
            // padding. Example: with an icon and icon padding of start 16, top 8, end 16 and
            // bottom 8, the no-icon block was skipped and left zeros. Here the four sides become
            // 16, 8, 16 and 8.
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelIconUrlNotNull) {
                    viewModelLinkPaddingBottom = viewModelIconPaddingBottom;
                }
                containerPaddingLeft = viewModelIconUrlNotNull ? viewModelIconPaddingLeft : viewModelLinkPaddingLeft;
                if (viewModelIconUrlNotNull) {
                    viewModelLinkPaddingRight = viewModelIconPaddingRight;
                }
                containerPaddingTop = viewModelIconUrlNotNull ? viewModelIconPaddingTop : viewModelLinkPaddingTop;
            }
            else {
                viewModelLinkPaddingBottom = 0;
                containerPaddingTop = 0;
                containerPaddingLeft = 0;
                viewModelLinkPaddingRight = 0;
            }

            // The listener is attached only on the full-bind bit. onClick reads the current view
            // model itself, so a new view model needs no re-attach.
            if ((dirtyFlags & 0x2L) != 0) {
                this.linkLayout.setOnClickListener(mCallback1);
            }
            if ((dirtyFlags & 0x3L) != 0) {
                this.linkLayout.setBackground(new ColorDrawable(viewModelThemeBackgroundColor));
                // The icon's visibility and its image load follow the same address. A null address
                // is passed to bindImageViewUri as it is.
                this.icon.setVisibility(AppExtensionsKt.toVisibility(viewModelIconUrlNotNull));
                ImageViewBindings.bindImageViewUri(this.icon, viewModelIconUrl, null);
                androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.container, containerPaddingTop);
                androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.container, viewModelLinkPaddingRight);
                androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.container, viewModelLinkPaddingBottom);
                androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.container, containerPaddingLeft);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, viewModelSubtitle);
                this.subtitleView.setTextColor(viewModelThemeLinkSecondaryColor);
                this.subtitleView.setVisibility(AppExtensionsKt.toVisibility(viewModelSubtitleNotNull));
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the theme's text sizes are taken as raw
                // pixels for both text views.
                this.subtitleView.setTextSize(0, viewModelThemeLinkSecondaryTextSize);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelTitle);
                this.titleView.setTextColor(viewModelCreateColorStateListColorSStateList);
                this.titleView.setTextSize(0, viewModelThemeLinkTextSize);
                if(ViewDataBinding.getBuildSdkInt() >= 4) {
                    this.icon.setContentDescription(viewModelIconDescription);
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns. Its RuntimeException return type only lets this line be
            // written as a throw, so the compiler sees the method end here.
            throw rethrow(thrown);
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
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // The view model is read when the click happens, so a click already follows the latest
        // setVariable before the next bind pass runs.
        NavigationMenuLinkViewModel viewModel = this.viewModel;
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel != null);
        if (viewModelJavaLangObjectNull) {
            // read viewModel.urlCreator.value
            MutableRenviTro viewModelUrlCreatorValue = (MutableRenviTro) viewModel.getUrlCreator().getValue();

            // A null view model or a null url creator value makes the click do nothing.
            if (viewModelUrlCreatorValue != null) {
                viewModel.getOpenLink().invoke(viewModelUrlCreatorValue);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure leaves this cast unchecked at run time, and at the call site T is inferred as
        // RuntimeException. A checked Throwable therefore passes through without a throws clause
        // or wrapping.
        throw (T) thrown;
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): initial bind
        flags 2-9 (0x4L-0x200L): which padding values of the theme are read
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-bind bit is set. Every write block tests 0x3 or 0x2, so this re-runs
            // every step, including attaching the click listener.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
