package app.databinding

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import app.nav.BottomNavigationViewModel
import app.navigation.MenuAction
import app.navigation.NoAction
import app.navigation.TertiaryAction
import app.navigation.ToolbarMenuItem
import app.navigation.ToolbarViewModel
import app.navigation.model.MenuItemViewModel
import app.navigation.model.adapter.NavigationTabAdapter
import app.theme.BottomTabBarTheme
import app.theme.TopNavigationBarTheme
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.ksom.webmobile.BR
import edu.ksom.webmobile.R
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
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /** Inflates the layout and binds the model to it (var 7), with a started lifecycle owner. */
    private fun <B : ViewDataBinding> bind(layoutId: Int, viewModel: Any?, binding: (View) -> B): B =
        binding(LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)).apply {
            setVariable(BR.viewModel, viewModel)
            lifecycleOwner = owner
            settle(this)
        }

    /** Lets LiveData deliver, runs the pending bindings and lays the views out. */
    private fun settle(binding: ViewDataBinding): ViewDataBinding {
        shadowOf(Looper.getMainLooper()).idle()
        binding.executePendingBindings()
        binding.root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        binding.root.layout(0, 0, 480, 800)
        return binding
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun toolbarShowsTitleItemsAndMenuButtonAndFollowsChanges() {
        var menuOpened = false
        val navigationMenuAction = MutableLiveData<MenuAction>(NoAction)
        val viewModel = ToolbarViewModel(flowOf(TopNavigationBarTheme(0xff112233.toInt(), -1, "light")), navigationMenuAction, flowOf(null))
        viewModel.busy.set(true)
        viewModel.title.value = "Home"
        viewModel.menuItems.value = listOf(ToolbarMenuItem("Profile", ToolbarMenuItem.PresentationType.ICON, ToolbarMenuItem.IconInfo(R.drawable.menu_user, null)) {})
        val binding = bind(R.layout.toolbar_view_model, viewModel) { ToolbarBinding2(null, it) }
        val toolbar = binding.toolbar
        assertEquals("Home", toolbar.title)
        assertEquals("Profile", toolbar.menu.getItem(0).title)
        assertNull(toolbar.navigationIcon)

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
        val items = listOf(
            MenuItemViewModel(1, "Home", R.drawable.home_white_24dp, R.drawable.outline_home_white_24dp, null),
            MenuItemViewModel(2, "Events", R.drawable.event_available_white_24dp, null, null)
        )
        val viewModel = BottomNavigationViewModel(items, flowOf(BottomTabBarTheme(1, 2, 3, 4, 5, 6)))
        val binding = bind(R.layout.bottom_navigation_view_model, viewModel) { BottomNavBinding(null, it) }
        val navigationView = binding.navigationView
        assertEquals(View.VISIBLE, navigationView.visibility)
        assertEquals(listOf("Home", "Events"), (0 until navigationView.menu.size()).map { navigationView.menu.getItem(it).title })

        viewModel.selectedTabIndex.value = 2
        settle(binding)
        assertEquals(2, navigationView.selectedItemId)

        viewModel.menuItems.value = items.take(1)
        settle(binding)
        assertEquals(1, navigationView.menu.size())
        assertEquals(View.GONE, navigationView.visibility)
    }

    @Test
    fun tabPagerTabsFollowThePagerItems() {
        val binding = bind(R.layout.view_pager_view_model, null) { TabPagerBinding(null, it) }
        val adapter = binding.pager.adapter as NavigationTabAdapter
        assertEquals(View.GONE, binding.tabLayout.visibility)
        assertEquals(0, binding.tabLayout.tabCount)

        adapter.setViewModels(listOf(BottomNavigationViewModel(emptyList(), flowOf()), BottomNavigationViewModel(emptyList(), flowOf())))
        assertEquals(2, binding.tabLayout.tabCount)
    }
}
