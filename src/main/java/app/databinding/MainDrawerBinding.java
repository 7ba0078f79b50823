/*
 * Binds the main drawer screen to a ScreenViewModel, placing content pages, the screen bar, the
 * screen state and the navigation menu into four frames, and keeps the DrawerLayout in step with
 * the menu's open and visible LiveData. Observed LiveData changes and setVariable set bits in
 * dirtyFlags and request a rebind. executeBindings clears those bits, re-registers only the
 * affected sources and updates only the matching views. Drawer gestures flow the other way: they
 * pass through drawerOpenCallback into _internalCallbackSetDrawerOpen, which writes the menu-open
 * LiveData and so reruns the open-or-close step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ListenerUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;

import app.utils.AppExtensionsKt;
import app.bindings.callback.DrawerOpenCallback;
import app.content.navigation2.NavigationMenuViewModel;
import app.content.navigation2.ScreenViewModel;
import app.ui.bindings.DrawerHost;
import app.ui.bindings.DrawerStateListener;
import app.nav.BottomNavigationViewModel;
import app.navigation.ToolbarViewModel;
import app.navigation.model.LayoutViewModel;

import com.google.android.material.appbar.AppBarLayout;

import edu.ksom.webmobile.R;


public class MainDrawerBinding extends DrawerBinding implements DrawerOpenCallback.Listener {
    /**
     * Maps view ids that carry no binding tag to their slots in the views array, 6 to 8, after the
     * tagged views in slots 0 to 5.
     */
    public static final SparseIntArray viewIdMap;
    /**
     * One bit per pending change: 1 content pages, 2 screen bar, 4 screen state, 8 menu open, 16
     * menu visible, 32 menu, 64 view model, 128 full rebind. executeBindings tests these bits with
     * masks that each include 64 and 128.
     */
    public long dirtyFlags;
    /**
     * Created once with this binding as listener and source id 1; executeBindings wraps it in the
     * DrawerStateListener registered on the drawer.
     */
    public final DrawerHost drawerOpenCallback;
    public final FrameLayout navContainer;
    public final ConstraintLayout root;
    public final FrameLayout screenContainer;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.app_bar_layout, 6);
        viewIdMap.put(R.id.anchor, 7);
        viewIdMap.put(R.id.screen_view_model_custom_view, 8);
    }

    private MainDrawerBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, int localFieldCount, Object[] views) {
        // Slots 7, 6, 3, 4, 2 and 8 go to the base class parameters; slots 0, 1 and 5 are kept in
        // this class's own fields.
        super(bindingComponent, view, localFieldCount, (View) views[7], (AppBarLayout) views[6], (FrameLayout) views[3], (FrameLayout) views[4], (DrawerLayout) views[2], (FrameLayout) views[8]);
        this.dirtyFlags = -1;
        this.header.setTag(null);
        this.content.setTag(null);
        ConstraintLayout constraintLayout = (ConstraintLayout) views[0];
        this.root = constraintLayout;
        constraintLayout.setTag(null);
        FrameLayout frameLayout = (FrameLayout) views[1];
        this.navContainer = frameLayout;
        frameLayout.setTag(null);
        FrameLayout screenFrame = (FrameLayout) views[5];
        this.screenContainer = screenFrame;
        screenFrame.setTag(null);
        this.drawerLayout.setTag(null);
        // Tagging the root with this binding lets data binding find the binding again from the
        // view.
        view.setTag(R.id.dataBinding, this);
        this.drawerOpenCallback = new DrawerOpenCallback(this, 1);
        // Only bit 128 is set, and every mask in executeBindings contains it, so the first pass
        // binds everything.
        synchronized (this) {
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    public MainDrawerBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        // Six local fields match the six LiveData slots handled in onFieldChange, and nine slots
        // cover the tagged views plus the ids in viewIdMap.
        this(bindingComponent, view, 6, ViewDataBinding.mapBindings(bindingComponent, view, 9, null, viewIdMap));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Called when an observed LiveData emits. localFieldId is the slot given to
     * updateLiveDataRegistration, and fieldId 0 means the whole value changed. Each slot sets its
     * own bit and returns true so that a rebind follows; any other fieldId, or a slot above 5,
     * returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean contentChanged;
        boolean barChanged;
        boolean stateChanged;
        boolean openChanged;
        boolean visibleChanged;
        boolean menuChanged = false;
        if (localFieldId == 0) {
            androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1;
                    contentChanged = true;
                }
            } else {
                contentChanged = false;
            }
            return contentChanged;
        } else if (localFieldId == 1) {
            androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 2;
                    barChanged = true;
                }
            } else {
                barChanged = false;
            }
            return barChanged;
        } else if (localFieldId == 2) {
            androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 4;
                    stateChanged = true;
                }
            } else {
                stateChanged = false;
            }
            return stateChanged;
        } else if (localFieldId == 3) {
            androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 8;
                    openChanged = true;
                }
            } else {
                openChanged = false;
            }
            return openChanged;
        } else if (localFieldId == 4) {
            LiveData<?> liveData = (LiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 16;
                    visibleChanged = true;
                }
            } else {
                visibleChanged = false;
            }
            return visibleChanged;
        } else if (localFieldId != 5) {
            return false;
        } else {
            androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) object;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 32;
                    menuChanged = true;
                }
            }
            return menuChanged;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 7 is accepted, holding the ScreenViewModel; bit 64 then makes every
        // source be re-read.
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (ScreenViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 64;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    /**
     * Takes and clears the dirty bits under the lock, so a change arriving during this pass sets
     * fresh bits and schedules another pass instead of being lost.
     */
    @Override
    public void executeBindings() {
        boolean menuOpen;
        boolean menuVisible;
        LayoutViewModel layoutViewModel;
        BottomNavigationViewModel bottomNavigationViewModel;
        ToolbarViewModel toolbarViewModel;
        NavigationMenuViewModel navigationMenuViewModel;
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ScreenViewModel screenViewModel = this.viewModel;
        // A source is re-read only when its own bit, the view-model bit 64 or the full-rebind bit
        // 128 is set: 193 is 128+64+1, 194 uses 2 and 196 uses 4.
        if ((255 & flags) != 0) {
            if ((flags & 193) != 0) {
                LiveData contentPages = screenViewModel != null ? screenViewModel.getContentPages() : null;
                // Registering under slot 0 moves the observer to the current LiveData, or drops it
                // when the view model is null.
                updateLiveDataRegistration(0, contentPages);
                if (contentPages != null) {
                    layoutViewModel = (LayoutViewModel) contentPages.getValue();
                } else {
                    layoutViewModel = null;
                }
            } else {
                layoutViewModel = null;
            }
            if ((flags & 194) != 0) {
                LiveData screenBar = screenViewModel != null ? screenViewModel.getScreenBar() : null;
                updateLiveDataRegistration(1, screenBar);
                if (screenBar != null) {
                    bottomNavigationViewModel = (BottomNavigationViewModel) screenBar.getValue();
                } else {
                    bottomNavigationViewModel = null;
                }
            } else {
                bottomNavigationViewModel = null;
            }
            if ((flags & 196) != 0) {
                LiveData screenState = screenViewModel != null ? screenViewModel.getScreenState() : null;
                updateLiveDataRegistration(2, screenState);
                if (screenState != null) {
                    toolbarViewModel = (ToolbarViewModel) screenState.getValue();
                } else {
                    toolbarViewModel = null;
                }
            } else {
                toolbarViewModel = null;
            }
            // 248 covers the menu and both of its children, because a new menu brings new menuOpen
            // and isMenuVisible LiveData. Example: flags 8 re-reads menu and menuOpen but leaves
            // menuVisible false and unused, since 8 & 240 is 0.
            if ((flags & 248) != 0) {
                LiveData menu = screenViewModel != null ? screenViewModel.getMenu() : null;
                updateLiveDataRegistration(5, menu);
                if (menu != null) {
                    navigationMenuViewModel = (NavigationMenuViewModel) menu.getValue();
                } else {
                    navigationMenuViewModel = null;
                }
                if ((flags & 232) != 0) {
                    LiveData menuOpenData = navigationMenuViewModel != null ? navigationMenuViewModel.getMenuOpen() : null;
                    updateLiveDataRegistration(3, menuOpenData);
                    // safeUnbox turns a missing or null value into false, so the drawer closes
                    // when no menu-open state exists.
                    menuOpen = ViewDataBinding.safeUnbox(menuOpenData != null ? (Boolean) menuOpenData.getValue() : null);
                } else {
                    menuOpen = false;
                }
                if ((flags & 240) != 0) {
                    LiveData<Boolean> isMenuVisible = navigationMenuViewModel != null ? navigationMenuViewModel.isMenuVisible() : null;
                    updateLiveDataRegistration(4, isMenuVisible);
                    menuVisible = ViewDataBinding.safeUnbox(isMenuVisible != null ? isMenuVisible.getValue() : null);
                } else {
                    menuVisible = false;
                }
            } else {
                navigationMenuViewModel = null;
                menuOpen = false;
                menuVisible = false;
            }
        } else {
            menuOpen = false;
            menuVisible = false;
            layoutViewModel = null;
            navigationMenuViewModel = null;
            bottomNavigationViewModel = null;
            toolbarViewModel = null;
        }
        // Each frame receives its model only when its mask matched, so frames whose source did not
        // change are not rebound.
        if ((flags & 194) != 0) {
            AppExtensionsKt.setContentViewModel(this.header, bottomNavigationViewModel);
        }
        if ((flags & 193) != 0) {
            AppExtensionsKt.setContentViewModel(this.content, layoutViewModel);
        }
        if ((flags & 196) != 0) {
            AppExtensionsKt.setContentViewModel(this.navContainer, toolbarViewModel);
        }
        // 224 leaves out bits 8 and 16 because open and visible changes do not replace the menu
        // model itself.
        if ((224 & flags) != 0) {
            AppExtensionsKt.setContentViewModel(this.screenContainer, navigationMenuViewModel);
        }
        // Only the full-rebind bit installs the drawer listener, since the callback it wraps never
        // changes.
        if ((flags & 128) != 0) {
            DrawerLayout layout = this.drawerLayout;
            DrawerHost callback = this.drawerOpenCallback;
            DrawerStateListener listener;
            if (callback != null) {
                listener = new DrawerStateListener(callback);
            } else {
                listener = null;
            }
            // Replace the drawer listener registered by an earlier binding pass
            // The previous listener is removed even when the new one is null.
            DrawerLayout.DrawerListener previous = ListenerUtil.trackListener(layout, listener, R.id.drawerOpenListener);
            if (previous != null) {
                layout.removeDrawerListener(previous);
            }
            if (listener != null) {
                layout.addDrawerListener(listener);
            }
        }
        // Example: setting menuOpen to true sets bit 8, and this step opens the drawer at the
        // layout's foreground gravity; false closes it.
        if ((flags & 232) != 0) {
            DrawerLayout layout = this.drawerLayout;
            if (menuOpen) {
                layout.openDrawer(layout.getForegroundGravity());
            } else {
                layout.closeDrawer(layout.getForegroundGravity());
            }
        }
        // A null or false visibility locks the drawer closed.
        if ((flags & 240) != 0) {
            // 0 unlocks the drawer, 1 locks it closed
            this.drawerLayout.setDrawerLockMode(menuVisible ? 0 : 1);
        }
    }

    /**
     * Called through drawerOpenCallback when the drawer opens or closes. Writing menuOpen fires
     * slot 3, which sets bit 8 and reruns the open-or-close step, keeping the model and the drawer
     * in agreement.
     */
    @Override
    public final void _internalCallbackSetDrawerOpen(int sourceId, boolean open) {
        // The drawer's own open state goes to the menu model, as the menu button's would.
        NavigationMenuViewModel menu = this.viewModel != null ? this.viewModel.getMenu().getValue() : null;
        // Without a view model or a current menu value, the drawer event is dropped.
        if (menu != null) {
            menu.getMenuOpen().setValue(open);
        }
    }

    /**
     * Resets the bits to 128 alone, which every mask contains, so the next pass rebinds all views
     * and re-registers all sources.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 128;
        }
        requestRebind();
    }
}
