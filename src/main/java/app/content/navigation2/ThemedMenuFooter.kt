/*
 * Pairs footer data with the colors the footer view model draws it in.
 */
package app.content.navigation2

import api.sequencer.MenuFooter

data class ThemedMenuFooter(
    val menuFooter: MenuFooter,
    val theme: FooterTheme
)
