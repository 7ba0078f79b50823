/*
 * Wraps a menu section's heading and the shared theme as the view model for a heading row, with
 * the text passed through nullIfBlank.
 */
package app.presenter.usermenu

import app.navigation.model.LayoutViewModel
import app.theme.UserMenuTheme
import app.utils.nullIfBlank
import edu.ksom.webmobile.R

internal class UserMenuSectionHeadingViewModel(
    heading: String?,
    val theme: UserMenuTheme?
) : LayoutViewModel(R.layout.user_menu_section_heading_view_model) {
    val text = heading.nullIfBlank()
}
