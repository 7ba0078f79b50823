/*
 * Holds the menu's search input, theme and link callback for the heading layout at the top of the
 * navigation menu.
 */
package app.content.navigation2

import api.sequencer.MenuSearchInput
import app.renvitro.MutableRenviTro as RenviTro
import app.navigation.model.LayoutViewModel
import app.theme.NavigationMenuTheme
import edu.ksom.webmobile.R

class NavigationMenuHeadingViewModel(
    val searchInput: MenuSearchInput,
    theme: NavigationMenuTheme,
    val openLink: (RenviTro) -> Unit,
) : LayoutViewModel(R.layout.navigation_menu_section_heading_view_model) {
    val theme = theme
    /**
     * A missing placeholder becomes an empty string, so this value is never null.
     */
    val placeholder = searchInput.placeholder ?: ""
}
