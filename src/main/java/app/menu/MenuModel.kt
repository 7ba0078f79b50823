package app.menu

import api.sequencer.MenuFooter
import app.renvitro.LinkInfo

/**
 * A user or navigation menu: its titles, image, sections, and for the navigation menu its search
 * form and footer.
 */
class MenuModel(
    val title: String?,
    val shortTitle: String?,
    /** The menu's image (the user's icon, the drawer's header image), null without one. */
    val headerUrl: LinkInfo?,
    val sections: List<MenuSection>,
    val header: MenuHeader?,
    val footer: MenuFooter?,
    /** What the button that opens the menu says to accessibility services. */
    val navigationDescription: String?
) {
    /** Every item of every section, in order. */
    val items: List<MenuItem2>
        get() = sections.flatMap { it.items }
}
