/*
 * Prepares a menu footer for its layout. The site text is parsed from HTML in compact mode, and
 * the text color is chosen by whether the footer has a site URL.
 */
package app.content.navigation2

import android.text.Html
import api.sequencer.MenuFooter
import app.renvitro.MutableRenviTro as RenviTro
import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

class NavigationMenuFooterViewModel(
    themedMenuFooter: ThemedMenuFooter,
    val openLink: (RenviTro) -> Unit
) : LayoutViewModel(R.layout.navigation_menu_footer_view_model) {
    val footer: MenuFooter = themedMenuFooter.menuFooter
    val theme: FooterTheme = themedMenuFooter.theme

    /**
     * Stays null when the footer has no site text, so the layout gets no parsed text at all.
     */
    val htmlText = footer.siteText?.let {
        Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
    }

    val hasLinkUrl = footer.siteUrl != null
    /**
     * With a siteUrl present the footer uses linkColor, and without one it uses textColor.
     */
    val textColor = if (hasLinkUrl) {
        theme.linkColor
    } else {
        theme.textColor
    }
}
