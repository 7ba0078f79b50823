/*
 * Holds navigation menu styling: heading and link paddings, colors and text sizes. Its fields
 * match CommonMenuTheme's in name, type and order.
 */
package app.theme

data class NavigationMenuTheme(
    val headingPadding: Padding,
    val headingTextColor: Int,
    val headingBackgroundColor: Int,
    val linkBackgroundColor: Int,
    val linkColor: Int,
    val linkSelectedColor: Int,
    val linkSecondaryColor: Int,
    val footerTextColor: Int,
    val linkTextSize: Float,
    val linkSecondaryTextSize: Float,
    val linkContainerPaddingIfIconVisible: Padding,
    val linkContainerPaddingIfIconNotVisible: Padding
)
