/*
 * Flattens the user menu API response into an ordered list of row view models for the menu layout.
 */
package app.presenter.usermenu

import api.sequencer.MenuLink
import api.sequencer.UserMenuApiResponse
import app.navigation.model.LayoutViewModel
import app.utils.resources.ResourceProvider
import app.theme.UserMenuTheme
import edu.ksom.webmobile.R

internal class UserMenuViewModel(
    val resourceProvider: ResourceProvider,
    val userMenu: UserMenuApiResponse,
    val theme: UserMenuTheme?,
    val isCloseable: Boolean,
    val onClickLink: (menuLink: MenuLink) -> Unit,
    val dismissMenu: () -> Unit,
    val header: LayoutViewModel?
) : LayoutViewModel(R.layout.user_menu_view_model) {
    val title = userMenu.title
    /**
     * Row order is section headings and links, then the close row, then the header if one is
     * given.
     */
    val items = mutableListOf<LayoutViewModel>().apply {

        // Each section adds its heading row, even for a null heading, and then one row per link;
        // for example, sections with 2 and 3 links give 7 rows. A link click dismisses the menu
        // before calling onClickLink.
        addAll(
            userMenu.menuSections.flatMap { menuSection ->
                listOf(
                    UserMenuSectionHeadingViewModel(
                        heading = menuSection.heading,
                        theme = theme
                    )
                ) + menuSection.links.map { menuLink ->
                    UserMenuLinkViewModel(
                        menuLink = menuLink,
                        theme = theme,
                        onClick = {
                            dismissMenu()
                            onClickLink(menuLink)
                        }
                    )
                }
            }
        )

        // The presenter sets isCloseable from whether accessibility is enabled.
        if (isCloseable) {
            add(
                CloseMenuViewModel(
                    title = userMenu.closeLabel ?: resourceProvider.getString(R.string.close_menu),
                    onClick = dismissMenu
                )
            )
        }

        (header?.run { listOf(this) } ?: emptyList()).also { header ->
            addAll(header)
        }
    }
}
