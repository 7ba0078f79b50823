/*
 * Binds a BottomNavigationViewModel to a BottomNavigationView: visibility, colors, menu items with
 * icons and click listeners, the selected item and the badges. A changed LiveData reaches
 * onFieldChange, and a new model goes through setToolbar. Each one sets a bit in dirtyFlags and
 * schedules executeBindings. Each pass takes and clears those bits under a lock, reads only the
 * model values the bits need and updates only the matching parts of the view. Tabs chosen on the
 * view reach the model through rebindCallback, which is handed to the selection listener installed
 * on the first full pass.
 */
package app.databinding

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import app.nav.BadgeState
import app.nav.BottomNavListener
import app.nav.BottomNavigationViewModel
import app.navigation.model.MenuItemViewModel
import app.theme.BottomTabBarTheme
import app.ui.bindings.MenuItemClickListener
import app.utils.toVisibility
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.ksom.webmobile.R

class BottomNavBinding(bindingComponent: DataBindingComponent?, view: View) : ToolbarBinding(bindingComponent, view, 5) {
    /** A tab chosen on the bar becomes the model's selected tab index. */
    var rebindCallback: (Int) -> Unit = { toolbar?.selectedTabIndex?.value = it }

    /**
     * Bit set of pending work: 0x1 badges, 0x2 selected index, 0x4 theme, 0x8 hasMultipleItems,
     * 0x10 menu items, 0x20 new model, 0x40 full pass. After construction it is only read or
     * written inside synchronized(this).
     */
    private var dirtyFlags: Long
    /**
     * The single view taken from mapBindings in init; every update in executeBindings targets it.
     */
    val navigationView: BottomNavigationView

    /**
     * Maps a registration slot, as passed to updateLiveDataRegistration in executeBindings, to its
     * dirty bit: 0 badges, 1 selected index, 2 theme, 3 hasMultipleItems, 4 menu items. An unknown
     * slot returns false, so no rebind follows.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeToolbarModelBadges(`object` as LiveData<List<BadgeState>>, fieldId)
            }
            1 -> {
                return onChangeToolbarModelSelectedTabIndex(`object` as MutableLiveData<Int>, fieldId)
            }
            2 -> {
                return onChangeToolbarModelTheme(`object` as LiveData<BottomTabBarTheme>, fieldId)
            }
            3 -> {
                return onChangeToolbarModelHasMultipleItems(`object` as LiveData<Boolean>, fieldId)
            }
            4 -> {
                return onChangeToolbarModelMenuItems(`object` as MutableLiveData<List<MenuItemViewModel>>, fieldId)
            }
        }
        return false
    }

    private fun onChangeToolbarModelBadges(Badges: LiveData<List<BadgeState>>?, fieldId: Int): Boolean {
        // Only field id 0 sets the badges bit, and any other id returns false. The four handlers
        // below follow the same pattern, each with its own bit.
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x1L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeToolbarModelSelectedTabIndex(
        SelectedTabIndex: MutableLiveData<Int>?,
        fieldId: Int
    ): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x2L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeToolbarModelTheme(Theme: LiveData<BottomTabBarTheme>?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x4L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeToolbarModelHasMultipleItems(
        HasMultipleItems: LiveData<Boolean>?,
        fieldId: Int
    ): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x8L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeToolbarModelMenuItems(
        MenuItems: MutableLiveData<List<MenuItemViewModel>>?,
        fieldId: Int
    ): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x10L
                }
                return true
            }
        }
        return false
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        // Only variable id 7 is accepted, the same id that setToolbar announces. Any other id
        // returns false, telling the caller this binding does not hold that variable.
        if (7 == variableId) {
            setToolbar(variable as BottomNavigationViewModel?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    fun setToolbar(Toolbar: BottomNavigationViewModel?) {
        // Every branch mask in executeBindings except the listener one includes 0x20, so a new
        // model has all its LiveData re-read and every slot re-registered on it.
        this.toolbar = Toolbar
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x20
        }
        notifyPropertyChanged(7)
        requestRebind()
    }

    override fun executeBindings() {
        // Take and clear the bits under the lock. A change that arrives while this pass runs sets
        // fresh bits and schedules another pass rather than being lost.
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }
        var theme1Theme_normalBackgroundInt = 0
        var theme2Theme_selectedItemColorInt = 0
        var theme3Theme_unselectedItemColorInt = 0
        var theme4Theme_badgeBackgroundColorInt = 0
        var theme5Theme_badgeTextColorInt = 0
        var ToolbarBadgesInt: List<BadgeState>? = null
        var toolbarSelectedTabIndexInt: Int? = null
        var hasMultipleItems: Boolean = false
        var toolbarMenuItemsInt: List<MenuItemViewModel>? = null
        val ToolbarModel = toolbar
        var toolbarBadgesLiveDataInt: LiveData<List<BadgeState>>? = null
        var theme1LiveDataTheme: LiveData<BottomTabBarTheme>? = null
        var theme2Theme: BottomTabBarTheme? = null
        var toolbarSelectedTabIndexLiveDataInt: MutableLiveData<Int>? = null
        var toolbarHasMultipleItemsLiveDataInt: LiveData<Boolean>? = null
        var toolbarMenuItemsLiveDataInt: MutableLiveData<List<MenuItemViewModel>>? = null
        // 0x7f is every bit. Example: a badge-only change (0x1) enters only the 0x75 block below
        // and skips colors, selection, visibility and menu.
        if (dirtyFlags and 0x7fL != 0L) {
            // 0x75 covers badges, theme, menu items, model and initial. The theme is read here too because
            // badge colors come from it, so a badge-only change still applies current colors.
            if (dirtyFlags and 0x75L != 0L) {
                if (ToolbarModel != null) {
                    // read toolbar.badges
                    toolbarBadgesLiveDataInt = ToolbarModel.badges
                    // read toolbar.theme
                    theme1LiveDataTheme = ToolbarModel.theme
                }
                // Points slots 0 and 2 at the current model's LiveData, or at nothing when there
                // is no model, so a replaced model's data no longer sets bits here.
                updateLiveDataRegistration(0, toolbarBadgesLiveDataInt)
                updateLiveDataRegistration(2, theme1LiveDataTheme)
                if (toolbarBadgesLiveDataInt != null) {
                    // read toolbar.badges.getValue()
                    ToolbarBadgesInt = toolbarBadgesLiveDataInt.value
                }

                if (theme1LiveDataTheme != null) {
                    // read toolbar.theme.getValue()
                    theme2Theme = theme1LiveDataTheme.value
                }

                // Background and item colors are only recomputed on a theme change, a new model or
                // a full pass (0x64). With no theme value, every color stays 0.
                if (dirtyFlags and 0x64L != 0L) {

                    if (theme2Theme != null) {
                        // read toolbar.theme.backgroundColor
                        theme1Theme_normalBackgroundInt = theme2Theme.backgroundColor
                        // read toolbar.theme.selectedItemColor
                        theme2Theme_selectedItemColorInt = theme2Theme.selectedItemColor
                        // read toolbar.theme.unselectedItemColor
                        theme3Theme_unselectedItemColorInt = theme2Theme.unselectedItemColor
                    }
                }
                if (theme2Theme != null) {
                    // read toolbar.theme.badgeBackgroundColor
                    theme4Theme_badgeBackgroundColorInt = theme2Theme.badgeBackgroundColor
                    // read toolbar.theme.badgeTextColor
                    theme5Theme_badgeTextColorInt = theme2Theme.badgeTextColor
                }
            }
            if (dirtyFlags and 0x62L != 0L) {
                if (ToolbarModel != null) {
                    // read toolbar.SelectedTabIndex
                    toolbarSelectedTabIndexLiveDataInt = ToolbarModel.selectedTabIndex
                }
                updateLiveDataRegistration(1, toolbarSelectedTabIndexLiveDataInt)
                if (toolbarSelectedTabIndexLiveDataInt != null) {
                    // read toolbar.SelectedTabIndex.getValue()
                    toolbarSelectedTabIndexInt = toolbarSelectedTabIndexLiveDataInt.value
                }
            }
            if (dirtyFlags and 0x68L != 0L) {
                if (ToolbarModel != null) {
                    // read toolbar.HasMultipleItems
                    toolbarHasMultipleItemsLiveDataInt = ToolbarModel.hasMultipleItems
                }
                updateLiveDataRegistration(3, toolbarHasMultipleItemsLiveDataInt)
                if (toolbarHasMultipleItemsLiveDataInt != null) {
                    // read toolbar.HasMultipleItems.getValue()
                    hasMultipleItems = ViewDataBinding.safeUnbox(toolbarHasMultipleItemsLiveDataInt.value)
                }
            }
            if (dirtyFlags and 0x70L != 0L) {
                if (ToolbarModel != null) {
                    // read toolbar.MenuItems
                    toolbarMenuItemsLiveDataInt = ToolbarModel.menuItems
                }
                updateLiveDataRegistration(4, toolbarMenuItemsLiveDataInt)
                if (toolbarMenuItemsLiveDataInt != null) {
                    // read toolbar.MenuItems.getValue()
                    toolbarMenuItemsInt = toolbarMenuItemsLiveDataInt.value
                }
            }
        }
        // batch finished

        if (dirtyFlags and 0x68L != 0L) {
            navigationView.visibility = hasMultipleItems.toVisibility()
        }
        if (dirtyFlags and 0x64L != 0L) {

            navigationView.background = ColorDrawable(theme1Theme_normalBackgroundInt)
            // ColorStateList uses the first row that matches. Checked or pressed items get the
            // selected color, and any other item falls to the empty row and gets the unselected
            // color. Text and icon tint share this one list.
            val csl = ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ), intArrayOf(
                theme2Theme_selectedItemColorInt,
                theme2Theme_selectedItemColorInt,
                theme3Theme_unselectedItemColorInt
            ))
            navigationView.itemTextColor = csl
            navigationView.itemIconTintList = csl
        }
        if (dirtyFlags and 0x70L != 0L) {
            // Clearing and re-adding keeps menu order equal to list order. index gives each item
            // its position, and item.id becomes the id that selection and badges use later.
            var index = 0
            navigationView.menu.clear()
            // A null menu items value leaves the menu empty.
            for (item in toolbarMenuItemsInt.orEmpty()) {
                val menuItem = navigationView.menu.add(
                    0,
                    item.id,
                    index++,
                    item.title
                )
                val resources = navigationView.resources
                val icon = item.defaultIconDrawableId
                if (icon != null) {
                    // the selected-state icon is optional; the plain icon is the fallback state
                    val drawable = StateListDrawable()
                    val selectedIcon = item.selectedIconDrawableId
                    if (selectedIcon != null) {
                        drawable.addState(intArrayOf(android.R.attr.state_selected), resources.getDrawable(selectedIcon))
                    }
                    // Added last because states match in insertion order and an empty state
                    // matches everything; added first, it would hide the selected icon.
                    drawable.addState(intArrayOf(), resources.getDrawable(icon))
                    menuItem.icon = drawable
                }
                menuItem.setOnMenuItemClickListener(
                    MenuItemClickListener(
                        item,
                        navigationView
                    )
                )
            }
        }
        // The model value is used as a menu item id, not a position. It is applied only when it
        // differs from the current selection, so an echo of the tab just chosen does not select it
        // again. A null value leaves the selection as it is.
        if (dirtyFlags and 0x62L != 0L) {
            if (toolbarSelectedTabIndexInt != null) {
                if (toolbarSelectedTabIndexInt != navigationView.getSelectedItemId()) {
                    navigationView.setSelectedItemId(toolbarSelectedTabIndexInt)
                }
            }
        }
        // Installed only on a full pass (0x40, set in init and invalidateAll), not by setToolbar.
        // It still follows later models because rebindCallback looks up toolbar on each call.
        if (dirtyFlags and 0x40L != 0L) {

            navigationView.setOnNavigationItemSelectedListener(
                BottomNavListener(
                    navigationView,
                    rebindCallback
                )
            )
        }
        // Runs after the menu rebuild, so new items get badges in the same pass. Badge i belongs
        // to the menu item at position i: with 3 items and badges [Count(2)], item 0 shows 2 and
        // items 1 and 2 hide any badge they had. Entries past the menu size are ignored. A null or
        // empty list skips the loop and leaves existing badges as they were.
        if (dirtyFlags and 0x75L != 0L) {

            if (ToolbarBadgesInt != null && ToolbarBadgesInt.isNotEmpty()) {
                val menu = navigationView.getMenu()
                val menuItems = menu.size()

                for (i in 0 until menuItems) {
                    val item = menu.getItem(i)

                    // menu items without a badge entry are treated as hidden
                    when (val badge = ToolbarBadgesInt.getOrNull(i) ?: BadgeState.Hidden) {
                        is BadgeState.Count -> {
                            val badgeDrawable = navigationView.getOrCreateBadge(item.getItemId())
                            badgeDrawable.number = badge.count
                            // Passing false for restart shows the badge without restarting its
                            // drawable. Colors are set on every pass, so a theme change (0x4,
                            // inside 0x75) reaches badges that already exist.
                            badgeDrawable.setVisible(true, false)
                            badgeDrawable.backgroundColor = theme4Theme_badgeBackgroundColorInt
                            badgeDrawable.badgeTextColor = theme5Theme_badgeTextColorInt
                        }
                        BadgeState.Hidden -> {
                            val itemId = item.getItemId()
                            // getBadge gives null for an item that never had a badge, and then
                            // there is nothing to hide.
                            val badgeDrawable = navigationView.getBadge(itemId)
                            badgeDrawable?.setVisible(false, false)
                        }
                    }
                }
            }
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Replaces all pending bits with 0x40. Every branch mask includes 0x40, so the next
            // pass redoes all the work and reinstalls the selection listener.
            dirtyFlags = 0x40
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            // Any set bit, including the 0x40 left by init, means executeBindings still has work
            // to do.
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    init {
        // All bits are set while the views are wired up. The synchronized write below narrows this
        // to 0x40 before the first rebind.
        dirtyFlags = -0x1L
        // One binding slot is mapped from the root view. Index 0 is the navigation view, and its
        // tag is cleared once it has been found.
        val bindings = ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null)
        navigationView = bindings[0] as BottomNavigationView
        navigationView.setTag(null)

        // Stores this binding on the root view under R.id.dataBinding, so it can be found from the
        // view.
        view.setTag(R.id.dataBinding, this)
        synchronized(this) {
            dirtyFlags = 0x40
        }
        // Schedules the first full pass. A model is bound in it only if setToolbar runs before the
        // pass executes.
        requestRebind()
    }
}
