/*
 * Binds a ToolbarViewModel to a toolbar and a logo image: title, colours, logo URL, visibility,
 * navigation icon and a menu rebuilt from the model's item list. Seven observables from the model
 * are registered as local fields 0 to 6 (busy, menuAction, topNavigationBarTheme, imageUrl,
 * navigationMenuVisible, displayTitle, menuItems), and each change sets its own dirty bit, 0x1 to
 * 0x40, through onFieldChange. Setting the model sets 0x80 and a full invalidation sets 0x100.
 * executeBindings takes the flags, re-reads and re-registers only the sources whose mask matches,
 * and then pushes values to the views. Navigation clicks come back through onClick, which runs the
 * current menu action.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ListenerUtil;
import androidx.lifecycle.LiveData;

import app.binding.callback.ClickHandler;
import com.squareup.picasso.Picasso;
import kotlin.NoWhenBranchMatchedException;
import app.navigation.ActionClickListener;
import app.navigation.MenuAction;
import app.navigation.MenuClickListener;
import app.navigation.NoAction;
import app.navigation.PrimaryAction;
import app.navigation.SecondaryAction;
import app.navigation.TertiaryAction;
import app.navigation.ToolbarIconTarget;
import app.navigation.ToolbarMenuItem;
import app.navigation.ToolbarViewModel;
import app.theme.TopNavigationBarTheme;
import app.ui.bindings.ImageViewBindings;
import app.utils.AppExtensionsKt;

import edu.ksom.webmobile.R;

import java.util.ArrayList;
import java.util.List;

import welbemex.tordelor.views.Toolbar;

public class ToolbarBinding2 extends ToolbarBaseBinding implements ClickHandler.ClickListener {

    /**
     * Bit map: 0x1 busy, 0x2 menuAction, 0x4 theme, 0x8 imageUrl, 0x10 navigationMenuVisible, 0x20
     * displayTitle, 0x40 menuItems, 0x80 view model, 0x100 everything; the masks in
     * executeBindings combine these bits.
     */
    public long dirtyFlags = -1L;
    // views
    public final ConstraintLayout rootLayout;
    public final ImageView logoImage;
    // listeners
    public final View.OnClickListener navigationClickListener;
    // keeps the remote menu icon targets of the current menu strongly reachable
    private final List<ToolbarIconTarget> iconTargets = new ArrayList<>();

    public ToolbarBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private ToolbarBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are seven local fields, one per observed source; only the toolbar is passed up,
        // while the root and logo are kept here.
        super(bindingComponent, root, 7
                , (Toolbar) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.logoImage = (ImageView) bindings[2];
        this.logoImage.setTag(null);
        this.toolbar.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // Routes navigation clicks into onClick; it is attached to the toolbar only on a pass with
        // the 0x100 bit.
        navigationClickListener = new ClickHandler(this, 1);
        synchronized (this) {
            // Start with only the full bit, which every mask in executeBindings includes, so the
            // first pass binds every view.
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration in
        // executeBindings; an unknown slot returns false, so no rebind follows.
        switch (localFieldId) {
            case 0: {
                return onChangeBusy((ObservableBoolean) object, fieldId);
            }
            case 1: {
                return onChangeMenuAction((androidx.lifecycle.MediatorLiveData) object, fieldId);
            }
            case 2: {
                return onChangeTopNavigationBarTheme((LiveData) object, fieldId);
            }
            case 3: {
                return onChangeImageUrl((LiveData) object, fieldId);
            }
            case 4: {
                return onChangeNavigationMenuVisible((LiveData) object, fieldId);
            }
            case 5: {
                return onChangeDisplayTitle((LiveData) object, fieldId);
            }
            case 6: {
                return onChangeMenuItems((androidx.lifecycle.MutableLiveData) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeBusy(ObservableBoolean des, int fieldId) {
        // Only fieldId 0, a change of the whole value, counts; returning true lets ViewDataBinding
        // schedule a rebind. The other handlers below follow the same rule, each with its own bit.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeMenuAction(androidx.lifecycle.MediatorLiveData des, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeDisplayTitle(LiveData<String> des, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTopNavigationBarTheme(LiveData<TopNavigationBarTheme> des, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeImageUrl(LiveData<String> des, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeNavigationMenuVisible(LiveData<Boolean> des, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeMenuItems(androidx.lifecycle.MutableLiveData des, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40l;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            // Other ids return false; a value of another type under id 7 fails the cast.
            setViewModel((ToolbarViewModel) variable);
        } else
            variableSet = false;
        return variableSet;

    }

    private void setViewModel(ToolbarViewModel viewModel) {
        // mViewModel is inherited from the base binding; the new model's sources are read on the
        // next executeBindings.
        this.mViewModel = viewModel;
        synchronized (this) {
            // 0x80 is in every read mask below, so a new model re-reads and re-registers all seven
            // sources.
            dirtyFlags |= 0x80l;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock lets changes that arrive during binding set
            // fresh bits for a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelBusy = false;
        MenuAction viewModelMenuActionValue = null;
        int viewModelTopNavigationBarThemeTextColor = 0;
        int viewModelTopNavigationBarThemeBackgroundColor = 0;
        ToolbarViewModel viewModel = this.mViewModel;
        String viewModelImageUrlValue = null;
        Boolean viewModelNavigationMenuVisibleValue = null;
        String viewModelDisplayTitleValue = null;
        boolean isDarkTheme = false;
        List<ToolbarMenuItem> viewModelMenuItemsValue = null;
        boolean viewModelNavigationMenuVisible = false;

        // 0x1ff is every bit, so this outer test passes whenever anything is dirty; each inner
        // block then re-reads one source.
        if ((dirtyFlags & 0x1ffl) != 0) {

            if ((dirtyFlags & 0x181l) != 0) {
                ObservableBoolean viewModelBusyObservable = null;
                if (viewModel != null) {
                    // read viewModel.busy
                    viewModelBusyObservable = viewModel.getBusy();
                }
                // Re-registering slot 0 on each pass keeps the listener on the observable of the
                // model that is bound now.
                updateRegistration(0, viewModelBusyObservable);

                if (viewModelBusyObservable != null) {
                    // With no model or no observable, busy stays false, which makes the toolbar
                    // INVISIBLE further down.
                    viewModelBusy = viewModelBusyObservable.get();
                }
            }
            if ((dirtyFlags & 0x192l) != 0) {
                LiveData viewModelMenuAction = null;
                if (viewModel != null) {
                    // read viewModel.menuAction
                    viewModelMenuAction = viewModel.getMenuAction();
                }
                updateLiveDataRegistration(1, viewModelMenuAction);

                if (viewModelMenuAction != null) {
                    // A null model, LiveData or value leaves the action null, which later gives no
                    // navigation icon.
                    viewModelMenuActionValue = (MenuAction) viewModelMenuAction.getValue();
                }
            }
            // Also runs for menuItems (0x40), navigationMenuVisible (0x10) and menuAction (0x2),
            // because isDarkTheme feeds the menu icons and the navigation icon tint.
            if ((dirtyFlags & 0x1d6l) != 0) {
                LiveData<TopNavigationBarTheme> viewModelTopNavigationBarTheme = null;
                TopNavigationBarTheme viewModelTopNavigationBarThemeValue = null;
                if (viewModel != null) {
                    // read viewModel.topNavigationBarTheme
                    viewModelTopNavigationBarTheme = viewModel.getTopNavigationBarTheme();
                }
                updateLiveDataRegistration(2, viewModelTopNavigationBarTheme);

                if (viewModelTopNavigationBarTheme != null) {
                    viewModelTopNavigationBarThemeValue = viewModelTopNavigationBarTheme.getValue();
                }
                // Colours are read only under the same mask that applies them; on other passes
                // they stay 0 and are not used.
                if ((dirtyFlags & 0x184l) != 0 && viewModelTopNavigationBarThemeValue != null) {
                    viewModelTopNavigationBarThemeTextColor = viewModelTopNavigationBarThemeValue.getTextColor();
                    viewModelTopNavigationBarThemeBackgroundColor = viewModelTopNavigationBarThemeValue.getBackgroundColor();
                }
                // Called even when the theme value is null, so the helper's own result for null
                // decides the dark flag.
                isDarkTheme = AppExtensionsKt.isDarkTheme(viewModelTopNavigationBarThemeValue);
            }
            if ((dirtyFlags & 0x188l) != 0) {
                LiveData<String> viewModelImageUrl = null;
                if (viewModel != null) {
                    viewModelImageUrl = viewModel.getImageUrl();
                }
                updateLiveDataRegistration(3, viewModelImageUrl);

                if (viewModelImageUrl != null) {
                    viewModelImageUrlValue = viewModelImageUrl.getValue();
                }
            }
            if ((dirtyFlags & 0x196l) != 0) {
                LiveData<Boolean> viewModelNavigationMenuVisibleData = null;
                if (viewModel != null) {
                    viewModelNavigationMenuVisibleData = viewModel.getNavigationMenuVisible();
                }
                updateLiveDataRegistration(4, viewModelNavigationMenuVisibleData);

                if (viewModelNavigationMenuVisibleData != null) {
                    viewModelNavigationMenuVisibleValue = viewModelNavigationMenuVisibleData.getValue();
                }
                // Unboxed only under the navigation icon mask; safeUnbox turns a null value into
                // false, which removes the icon.
                if ((dirtyFlags & 0x192l) != 0) {
                    viewModelNavigationMenuVisible = ViewDataBinding.safeUnbox(viewModelNavigationMenuVisibleValue);
                }
            }
            if ((dirtyFlags & 0x1a0l) != 0) {
                LiveData<String> viewModelDisplayTitle = null;
                if (viewModel != null) {
                    viewModelDisplayTitle = viewModel.getDisplayTitle();
                }
                updateLiveDataRegistration(5, viewModelDisplayTitle);

                if (viewModelDisplayTitle != null) {
                    viewModelDisplayTitleValue = viewModelDisplayTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x1c4l) != 0) {
                LiveData viewModelMenuItems = null;
                if (viewModel != null) {
                    viewModelMenuItems = viewModel.getMenuItems();
                }
                updateLiveDataRegistration(6, viewModelMenuItems);

                if (viewModelMenuItems != null) {
                    viewModelMenuItemsValue = (List) viewModelMenuItems.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x188l) != 0) {
            // Loads the logo with CENTER_INSIDE scaling; a null URL is handed to the binding
            // helper as is.
            ImageViewBindings.bindImageViewUri(this.logoImage, viewModelImageUrlValue, ImageView.ScaleType.CENTER_INSIDE);
        }
        if ((dirtyFlags & 0x184l) != 0) {
            // The background is always replaced with a ColorDrawable, so with no theme value it
            // becomes colour 0, which is transparent.
            this.toolbar.setBackground(new ColorDrawable(viewModelTopNavigationBarThemeBackgroundColor));
            this.toolbar.setTitleTextColor(viewModelTopNavigationBarThemeTextColor);
        }
        if ((dirtyFlags & 0x1a0l) != 0) {
            this.toolbar.setTitle(viewModelDisplayTitleValue);
        }
        // Only a full rebind attaches the listener; it need not follow model changes because
        // onClick reads the model at click time.
        if ((dirtyFlags & 0x100l) != 0) {
            this.toolbar.setNavigationOnClickListener(this.navigationClickListener);
        }
        if ((dirtyFlags & 0x181l) != 0) {
            // Example: busy true gives VISIBLE; false or no model gives INVISIBLE, which keeps the
            // toolbar's space in the layout.
            this.toolbar.setVisibility(viewModelBusy ? View.VISIBLE : View.INVISIBLE);
        }
        // Runs on a change of the item list, theme, model or everything, since a theme change
        // alters the dark flag given to each icon target.
        if ((dirtyFlags & 0x1c4l) != 0) {
            // rebuild the toolbar menu from the item view models
            this.toolbar.getMenu().clear();
            // Clearing the menu and the held targets first means a rebuild never leaves old items
            // behind or keeps old targets reachable through this list.
            iconTargets.clear();
            boolean darkTheme = isDarkTheme;
            // A null list leaves the menu empty.
            if (viewModelMenuItemsValue != null) for (ToolbarMenuItem menuItem : viewModelMenuItemsValue) {
                MenuItem item = this.toolbar.getMenu().add(menuItem.getTitle());
                ActionClickListener actionClickListener = new ActionClickListener(menuItem);
                item.setOnMenuItemClickListener(new MenuClickListener(actionClickListener));
                // Ordinal 0 is always shown as an action, 1 is shown if there is room and 2 goes
                // to the overflow; any further ordinal throws NoWhenBranchMatchedException.
                int ordinal = menuItem.getPresentationType().ordinal();
                int showAsAction;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
                    } else {
                        showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
                    }
                } else {
                    showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
                }
                item.setShowAsAction(showAsAction);
                ToolbarMenuItem.IconInfo icon = menuItem.getIconInfo();
                if (icon.getImageUrl() != null) {
                    // remote icons are loaded at twice the size of the legacy user menu icon
                    int size = this.toolbar.getResources().getDrawable(R.drawable.menu_user_legacy).getIntrinsicHeight() * 2;
                    ToolbarIconTarget target = new ToolbarIconTarget(this.toolbar, item, darkTheme);
                    iconTargets.add(target);
                    // trackListener stores the target in a view tag on the toolbar under this id,
                    // replacing whichever target was stored there before.
                    ListenerUtil.trackListener(this.toolbar, target, R.id.toolbar_user_menu_picasso_target);
                    // Example: if the legacy icon is 24 pixels high, the image is resized to 48 by
                    // 48; the item's drawable id shows as placeholder until the load delivers to
                    // the target.
                    Picasso.get().load(icon.getImageUrl()).resize(size, size).placeholder(icon.getDrawableId()).into(target);
                } else {
                    // Without an image URL the drawable id is set directly, and no dark flag is
                    // applied to it here.
                    item.setIcon(icon.getDrawableId());
                }
                // The title doubles as content description, so icon-only actions still have a
                // label.
                MenuItemCompat.setContentDescription(item, menuItem.getTitle());
            }
        }
        if ((dirtyFlags & 0x192l) != 0) {
            Integer navigationIcon;
            // Choice: SecondaryAction gives the back arrow, PrimaryAction close, TertiaryAction
            // the menu icon, and null or NoAction no icon; any other MenuAction type throws.
            if (viewModelMenuActionValue instanceof SecondaryAction) {
                navigationIcon = R.drawable.ic_action_back;
            } else if (viewModelMenuActionValue instanceof PrimaryAction) {
                navigationIcon = R.drawable.close_white_24dp;
            } else if (viewModelMenuActionValue instanceof TertiaryAction) {
                navigationIcon = R.drawable.menu;
            } else {
                if (viewModelMenuActionValue != null && !viewModelMenuActionValue.equals(NoAction.INSTANCE)) {
                    throw new NoWhenBranchMatchedException();
                }
                navigationIcon = null;
            }
            // Visibility overrides the action: with navigationMenuVisible false or null, even a
            // PrimaryAction shows no icon.
            if (!viewModelNavigationMenuVisible) {
                navigationIcon = null;
            }
            if (navigationIcon == null) {
                this.toolbar.setNavigationIcon(null);
            } else {
                this.toolbar.setNavigationIcon(navigationIcon.intValue());
            }
        }
        // This must follow the navigation icon block because it filters the drawable set there; a
        // theme-only change (0x4) reaches here without replacing the icon and filters the current
        // one again.
        if ((dirtyFlags & 0x196l) != 0) {
            // Boolean.TRUE.equals treats a null value as not visible.
            if (Boolean.TRUE.equals(viewModelNavigationMenuVisibleValue)) {
                Drawable navigationIcon = this.toolbar.getNavigationIcon();
                if (navigationIcon != null) {
                    AppExtensionsKt.applyDarkFilter(navigationIcon, isDarkTheme);
                }
            }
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
    public final void onClick(int localVariableId, View view) {
        // Reads the action from the LiveData at click time rather than using the last bound value;
        // a null model, LiveData or value makes the click do nothing.
        ToolbarViewModel viewModel = this.mViewModel;

        if (viewModel != null) {
            LiveData viewModelMenuAction = viewModel.getMenuAction();
            if (viewModelMenuAction != null) {
                // read viewModel.menuAction.getValue()
                MenuAction viewModelMenuActionValue = (MenuAction) viewModelMenuAction.getValue();
                if (viewModelMenuActionValue != null) {
                    viewModelMenuActionValue.getExecute().invoke();
                }
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x100 alone selects every update block, including the one that attaches the
            // navigation click listener.
            dirtyFlags = 0x100L;
        }
        requestRebind();
    }
}
