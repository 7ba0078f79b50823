/*
 * Inflates real layouts under Robolectric, binds a view model to each, and checks that the views
 * show its state and follow later changes. bind() inflates into a detached FrameLayout parent,
 * sets the viewModel variable and a resumed lifecycle owner, and settles. settle() idles the main
 * looper so LiveData delivers, then runs the pending bindings. After changing a model, the tests
 * call settle() before asserting. They cover the navigation menu list, the toolbar, the bottom
 * navigation bar and the tab pager.
 */
package app.databinding

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import api.sequencer.MenuLink
import api.sequencer.MenuSection
import api.sequencer.NavigationMenuApiResponse
import app.content.navigation2.NavigationMenuViewModel
import app.nav.BadgeState
import app.nav.BottomNavigationViewModel
import app.navigation.MenuAction
import app.navigation.NoAction
import app.navigation.TertiaryAction
import app.navigation.ToolbarMenuItem
import app.navigation.ToolbarViewModel
import app.navigation.model.MenuItemViewModel
import app.navigation.model.adapter.NavigationTabAdapter
import app.renvitro.RenviTroCreator
import app.theme.BottomTabBarTheme
import app.theme.NavigationMenuTheme
import app.theme.Padding
import app.theme.TopNavigationBarTheme
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.ksom.webmobile.BR
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** View models bound through their layouts and the layouts' binding classes. */
@RunWith(RobolectricTestRunner::class)
class BoundViewModelsTest {
    /**
     * Inflation goes through the app's theme, so layouts resolve its theme attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val owner = object : LifecycleOwner {
        // The owner is already RESUMED, so LiveData observers that the bindings register are
        // active at once.
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /** Inflates the layout and binds the model to it (var 7), with a started lifecycle owner. */
    private fun <B : ViewDataBinding> bind(layoutId: Int, viewModel: Any?, binding: (View) -> B): B =
        binding(LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)).apply {
            setVariable(BR.viewModel, viewModel)
            // With an owner set, the binding observes the model's LiveData and updates the views
            // when it changes.
            lifecycleOwner = owner
            settle(this)
        }

    /** Lets LiveData deliver and runs the pending bindings. */
    private fun settle(binding: ViewDataBinding): ViewDataBinding {
        shadowOf(Looper.getMainLooper()).idle()
        binding.executePendingBindings()
        return binding
    }

    @Test
    fun navigationMenuListsSectionsAndLinksOpensALinkAndFollowsANewMenu() {
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9/app" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9" }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
        fun menu(heading: String, vararg links: String) = NavigationMenuApiResponse("Menu", null,
            listOf(MenuSection(heading, links.map { MenuLink(it, it, "$it today", "http://127.0.0.1:9/$it", null, null) })), null, null, null, null)
        val padding = Padding(1, 2, 3, 4)
        // Only the fourth argument is checked later: the root background colour must equal it.
        val theme = NavigationMenuTheme(padding, 1, 2, 0xff334455.toInt(), 4, 5, 6, 7, 20f, 14f, padding, padding)
        val menus = MutableStateFlow<NavigationMenuApiResponse?>(menu("Campus", "Maps", "News"))
        val opened = mutableListOf<String?>()
        // Opening a link records its target URI string instead of navigating.
        val viewModel = NavigationMenuViewModel(menus, flowOf(theme)) { opened += it.targetUri?.toString() }
        val binding = bind(R.layout.navigation_menu_view_model, viewModel) { NavMenuBinding(null, it) }
        val adapter = binding.list.adapter as NavigationTabAdapter
        // One section with two links gives a header row and then two link rows, compared by view
        // type.
        assertEquals(listOf(R.layout.navigation_menu_section_header_view_model, R.layout.navigation_menu_link_view_model, R.layout.navigation_menu_link_view_model),
            (0 until adapter.itemCount).map(adapter::getItemViewType))
        // With a menu present, the busy indicator is hidden.
        assertEquals(View.GONE, binding.busyBox.visibility)
        assertEquals(0xff334455.toInt(), (binding.root.background as ColorDrawable).color)

        val items = viewModel.menuItems.value!!
        // items[0] is the section header model and items[1] the first link.
        val header = bind(R.layout.navigation_menu_section_header_view_model, items[0]) { DividerItemBinding(null, it) }
        assertEquals("Campus", header.label.text.toString())
        val link = bind(R.layout.navigation_menu_link_view_model, items[1]) { NavLinkBinding(null, it) }
        assertEquals(listOf("Maps", "Maps today"), listOf(link.titleView.text.toString(), link.subtitleView.text.toString()))
        link.linkLayout.performClick()
        // Only the part before any query is compared, so parameters the opened URI may carry do
        // not matter.
        assertEquals("http://127.0.0.1:9/Maps", opened.single()?.substringBefore('?'))
        // Opening a link also closes the menu.
        assertEquals(false, viewModel.menuOpen.value)

        // A new menu replaces the old list: one heading plus one link gives two rows.
        menus.value = menu("Library", "Hours")
        settle(binding)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun toolbarShowsTitleItemsAndMenuButtonAndFollowsChanges() {
        var menuOpened = false
        // Starts as NoAction, and the toolbar shows no navigation icon until a TertiaryAction
        // arrives.
        val navigationMenuAction = MutableLiveData<MenuAction>(NoAction)
        val viewModel = ToolbarViewModel(flowOf(TopNavigationBarTheme(0xff112233.toInt(), -1, "light")), navigationMenuAction, flowOf(null))
        viewModel.busy.set(true)
        viewModel.title.value = "Home"
        // One item with ICON presentation; the toolbar menu shows its title at position 0.
        viewModel.menuItems.value = listOf(ToolbarMenuItem("Profile", ToolbarMenuItem.PresentationType.ICON, ToolbarMenuItem.IconInfo(R.drawable.menu_user, null)) {})
        val binding = bind(R.layout.toolbar_view_model, viewModel) { ToolbarBinding2(null, it) }
        val toolbar = binding.toolbar
        assertEquals("Home", toolbar.title)
        assertEquals("Profile", toolbar.menu.getItem(0).title)
        assertNull(toolbar.navigationIcon)

        // Clicking the toolbar's only ImageButton, its navigation button, must run this action's
        // block.
        navigationMenuAction.value = TertiaryAction { menuOpened = true }
        viewModel.title.value = "News"
        settle(binding)
        assertEquals("News", toolbar.title)
        assertNotNull(toolbar.navigationIcon)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        assertEquals(true, menuOpened)
    }

    @Test
    fun bottomNavigationShowsItemsAndFollowsSelectionAndItemChanges() {
        // Item ids 1 and 2, which the selection and badge asserts below refer to.
        val items = listOf(
            MenuItemViewModel(1, "Home", R.drawable.home_white_24dp, R.drawable.outline_home_white_24dp, null),
            MenuItemViewModel(2, "Events", R.drawable.event_available_white_24dp, null, null)
        )
        val viewModel = BottomNavigationViewModel(items, flowOf(BottomTabBarTheme(1, 2, 3, 4, 5, 6)))
        val binding = bind(R.layout.bottom_navigation_view_model, viewModel) { BottomNavBinding(null, it) }
        val navigationView = binding.navigationView
        // Two items make the bar visible.
        assertEquals(View.VISIBLE, navigationView.visibility)
        assertEquals(listOf("Home", "Events"), (0 until navigationView.menu.size()).map { navigationView.menu.getItem(it).title })

        // The assert expects selected item id 2, the id of "Events".
        viewModel.selectedTabIndex.value = 2
        settle(binding)
        assertEquals(2, navigationView.selectedItemId)

        // Badges go by position; new menu items get them too.
        viewModel.badgeConfigurationsSource.value = MutableLiveData(listOf(BadgeState.Count(3), BadgeState.Hidden))
        settle(binding)
        assertEquals(3, navigationView.getBadge(1)?.number)
        viewModel.menuItems.value = listOf(MenuItemViewModel(5, "Maps", R.drawable.home_white_24dp, null, null),
            MenuItemViewModel(6, "News", R.drawable.event_available_white_24dp, null, null))
        settle(binding)
        assertEquals(3, navigationView.getBadge(5)?.number)

        // With a single item left, the bar hides.
        viewModel.menuItems.value = items.take(1)
        settle(binding)
        assertEquals(1, navigationView.menu.size())
        assertEquals(View.GONE, navigationView.visibility)
    }

    @Test
    fun tabPagerTabsFollowThePagerItems() {
        // Bound with no model, the pager still has its adapter, and the tab layout starts hidden
        // with no tabs.
        val binding = bind(R.layout.view_pager_view_model, null) { TabPagerBinding(null, it) }
        val adapter = binding.pager.adapter as NavigationTabAdapter
        assertEquals(View.GONE, binding.tabLayout.visibility)
        assertEquals(0, binding.tabLayout.tabCount)

        // Two pager items give two tabs without idling the looper, so the tab layout follows
        // adapter changes directly.
        adapter.setViewModels(listOf(BottomNavigationViewModel(emptyList(), flowOf()), BottomNavigationViewModel(emptyList(), flowOf())))
        assertEquals(2, binding.tabLayout.tabCount)
    }
}
