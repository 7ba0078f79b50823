/*
 * Turns a flow of menu API responses and a flow of menu themes into LiveData for the menu layout:
 * whether the menu shows, which open or close action applies, and a flat list of item view models.
 * The header, footer and section streams all derive from menuData. Two MediatorLiveData objects
 * combine them: menuState merges visibility with menuOpen, and menuItems rebuilds the whole list
 * when any of its four inputs changes. Every item opens links through openLink, which closes the
 * menu before passing the link on.
 */
package app.content.navigation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import api.sequencer.MenuFooter
import api.sequencer.MenuSearchInput
import api.sequencer.MenuSection
import api.sequencer.NavigationMenuApiResponse
import app.renvitro.MutableRenviTro as RenviTro
import app.navigation.MenuAction
import app.navigation.NoAction
import app.navigation.SecondaryAction
import app.navigation.TertiaryAction
import app.navigation.model.LayoutViewModel
import app.theme.NavigationMenuTheme
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.Flow

class NavigationMenuViewModel(
    navigationMenuData: Flow<NavigationMenuApiResponse?>,
    navigationMenuTheme: Flow<NavigationMenuTheme>,
    private val openRenviTro: (RenviTro) -> Unit,
) : LayoutViewModel(R.layout.navigation_menu_view_model) {

    /**
     * A response with no sections counts as no menu, so a search input or footer alone never makes
     * the menu visible.
     */
    val menuData: LiveData<NavigationMenuApiResponse?> =
        navigationMenuData.asLiveData().map { data ->
            if (data == null || data.menuSections.isEmpty()) null else data
        }
    val isMenuVisible = menuData.map { it != null }
    private val headerItems = menuData.map { it?.searchInput }
    private val footerItems = menuData.map { it?.menuFooter }
    /**
     * orEmpty gives an empty list when there is no menu, never null.
     */
    val sectionItems = menuData.map { it?.menuSections.orEmpty() }
    val themeData: LiveData<NavigationMenuTheme> = navigationMenuTheme.asLiveData()

    /**
     * Starts with no value. Readers compare it with true, so an unset value counts as closed.
     */
    val menuOpen = MutableLiveData<Boolean>()

    /**
     * Each source recomputes the action and reads the other source's current value. Example: the
     * menu becomes visible while menuOpen is unset, giving a TertiaryAction. Running that action
     * sets menuOpen to true, which fires the second source and gives a SecondaryAction.
     */
    val menuState: MediatorLiveData<MenuAction> = MediatorLiveData<MenuAction>().apply {
        addSource(isMenuVisible) { value = createMenuAction(this@NavigationMenuViewModel, isVisible = it, isOpen = menuOpen.value == true) }
        addSource(menuOpen) { value = createMenuAction(this@NavigationMenuViewModel, isVisible = isMenuVisible.value == true, isOpen = it) }
    }

    /**
     * Every input change builds fresh view models for the entire list. A single menuData change
     * can rebuild the list several times, once for each derived source that fires. The list stays
     * empty until themeData has a value.
     */
    val menuItems = MediatorLiveData<List<LayoutViewModel>>().apply {
        addSource(sectionItems) { value = buildMenuItems(theme = themeData.value, searchInput = headerItems.value, menuSections = it, menuFooter = footerItems.value) }
        addSource(themeData) { value = buildMenuItems(theme = it, searchInput = headerItems.value, menuSections = sectionItems.value, menuFooter = footerItems.value) }
        addSource(headerItems) { value = buildMenuItems(theme = themeData.value, searchInput = it, menuSections = sectionItems.value, menuFooter = footerItems.value) }
        addSource(footerItems) { value = buildMenuItems(theme = themeData.value, searchInput = headerItems.value, menuSections = sectionItems.value, menuFooter = it) }
    }

    /**
     * Closing first switches menuState to the open action before the link is handled. Because this
     * uses setValue, it must run on the main thread.
     */
    private fun openLink(url: RenviTro) {
        menuOpen.value = false
        openRenviTro(url)
    }

    /**
     * Produces the optional heading, then each section's header followed by its links, then the
     * optional footer.
     */
    private fun buildMenuItems(
        theme: NavigationMenuTheme?,
        searchInput: MenuSearchInput?,
        menuSections: List<MenuSection>?,
        menuFooter: MenuFooter?,
    ): List<LayoutViewModel> {
        // Without a theme there are no items, even when menu data exists.
        if (theme == null) return emptyList()
 
        val header = searchInput?.let { 
            NavigationMenuHeadingViewModel(
                searchInput = it,
                theme = theme,
                openLink = ::openLink
            )
        }
 
        // The footer's colors come from the menu theme: linkBackgroundColor for the background,
        // linkColor for links and footerTextColor for plain text.
        val footer = menuFooter?.let { 
                NavigationMenuFooterViewModel(
                    ThemedMenuFooter(
                        menuFooter = it,
                        theme = FooterTheme(
                            backgroundColor = theme.linkBackgroundColor,
                            linkColor = theme.linkColor,
                            textColor = theme.footerTextColor,
                        ),
                    ),
                    ::openLink,
                )
            }

        val sectionItems = ArrayList<LayoutViewModel>()
        val sections = menuSections.orEmpty()

        // Every section gets a header view model, even when its heading is null or blank.
        sections.forEach { section ->
            val sectionHeader = NavigationMenuSectionHeaderViewModel(section.heading, theme)
 
            val linkItems = section.links.map {
                NavigationMenuLinkViewModel(
                    menuLink = it,
                    theme = theme,
                    openLink = ::openLink
                )
            }

            sectionItems.add(sectionHeader)
            sectionItems.addAll(linkItems)
        }
 
        // Example: a search input, two sections with 2 and 1 links, and a footer give 1 + (1 + 2)
        // + (1 + 1) + 1 = 7 items.
        return listOfNotNull(header) + sectionItems + listOfNotNull(footer)
    }
 
    companion object {
        /**
         * Not visible always gives NoAction, whatever menuOpen holds. When visible, an open menu
         * gets a SecondaryAction that closes it, and a closed menu gets a TertiaryAction that
         * opens it.
         */
        private fun createMenuAction(viewModel: NavigationMenuViewModel, isVisible: Boolean, isOpen: Boolean): MenuAction = when {
            isVisible && isOpen -> SecondaryAction { viewModel.menuOpen.value = false }
            isVisible && !isOpen -> TertiaryAction { viewModel.menuOpen.value = true }
            else -> NoAction
        }
    }
}
