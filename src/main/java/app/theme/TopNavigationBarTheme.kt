/*
 * Holds the top bar's background and text colors and an optional icon style.
 */
package app.theme

data class TopNavigationBarTheme(
    val backgroundColor: Int,
    val textColor: Int,
    val iconStyle: String?
)
