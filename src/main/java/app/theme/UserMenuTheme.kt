/*
 * Holds user menu styling: an optional popup background drawable and popup padding. It also holds
 * heading and link paddings, colors and text sizes, as the other menu themes do, with the footer
 * color last.
 */
package app.theme

import android.graphics.drawable.Drawable

data class UserMenuTheme(
    val popupMenuBackground: Drawable?,
    val popupMenuPadding: Padding,
    val headingPadding: Padding,
    val headingTextColor: Int,
    val headingBackgroundColor: Int,
    val linkBackgroundColor: Int,
    val linkColor: Int,
    val linkSelectedColor: Int,
    val linkSecondaryColor: Int,
    val linkTextSize: Float,
    val linkSecondaryTextSize: Float,
    val linkContainerPaddingIfIconVisible: Padding,
    val linkContainerPaddingIfIconNotVisible: Padding,
    val footerTextColor: Int
)
