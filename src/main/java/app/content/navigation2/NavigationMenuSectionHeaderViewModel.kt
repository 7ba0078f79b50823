/*
 * Holds a menu section's heading, run through nullIfBlank, together with the menu theme for the
 * section header layout.
 */
package app.content.navigation2

import app.navigation.model.LayoutViewModel
import app.theme.NavigationMenuTheme
import app.utils.nullIfBlank
import edu.ksom.webmobile.R

class NavigationMenuSectionHeaderViewModel(
    title: String?,
    val theme: NavigationMenuTheme,
) : LayoutViewModel(R.layout.navigation_menu_section_header_view_model) {
    val sectionTitle = title.nullIfBlank()
}
