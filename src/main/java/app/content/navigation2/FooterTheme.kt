/*
 * Bundles background, link and text color integers as one value.
 */
package app.content.navigation2

data class FooterTheme(val backgroundColor: Int, val linkColor: Int, val textColor: Int) {
}
