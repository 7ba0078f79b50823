/*
 * Exposes one menu link's title, subtitle, icon description and theme to its layout, along with a
 * lazily built RenviTro for the link's URL.
 */
package app.content.navigation2

import api.sequencer.MenuLink
import app.renvitro.MutableRenviTro as RenviTro
import app.renvitro.RenviTroCreator
import app.navigation.model.LayoutViewModel
import app.theme.NavigationMenuTheme
import edu.ksom.webmobile.R

class NavigationMenuLinkViewModel(
    val menuLink: MenuLink,
    val theme: NavigationMenuTheme,
    val openLink: (RenviTro) -> Unit,
) : LayoutViewModel(R.layout.navigation_menu_link_view_model) {
    /**
     * This is a Lazy, so RenviTroCreator.create runs only on the first read of urlCreator.value.
     * It yields null when the link has no URL.
     */
    val urlCreator = lazy {
        menuLink.linkUrl?.let {
            RenviTroCreator.create(it)
        }
    }

    val iconDescription = menuLink.iconImageDescription
    val title = menuLink.title
    val subtitle = menuLink.subtitle
}
