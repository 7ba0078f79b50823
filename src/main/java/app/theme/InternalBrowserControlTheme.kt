/*
 * Holds button and background color ints and an optional icon style for the internal browser
 * controls.
 */
package app.theme

data class InternalBrowserControlTheme(
    val backButtonColor: Int,
    val forwardButtonColor: Int,
    val externalButtonColor: Int,
    val refreshButtonColor: Int,
    val backgroundColor: Int,
    val iconStyle: String?
)
