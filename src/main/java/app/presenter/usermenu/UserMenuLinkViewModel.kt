/*
 * Adapts one menu link into the view model for its menu row.
 */
package app.presenter.usermenu

import api.sequencer.MenuLink
import app.renvitro.RenviTroCreator
import app.navigation.model.LayoutViewModel
import app.theme.UserMenuTheme
import edu.ksom.webmobile.R

internal class UserMenuLinkViewModel(
    menuLink: MenuLink,
    val theme: UserMenuTheme?,
    val onClick: () -> Unit
) : LayoutViewModel(R.layout.user_menu_section_link_view_model) {

    val title = menuLink.title

    val subtitle = menuLink.subtitle

    /**
     * Null when the link has no icon URL or no module is found for it.
     */
    val url = menuLink.iconUrl?.let { iconUrl ->
        RenviTroCreator.create(iconUrl)?.module
    }

    val icon = menuLink.iconImageDescription

}
