/*
 * Builds the menu theme's paddings, colors and text sizes in one of two ways: from app resources
 * alone, or from a JSON node whose keys override those resource values. fromJson always builds the
 * resource theme first and passes each of its fields to toColor or toDimension as the fallback.
 * Both paths derive the text sizes only from baseFontSize. Neither link container padding is ever
 * read from JSON.
 */
package app.theme

import android.util.TypedValue
import app.utils.resources.ResourceProvider
import app.utils.toDimension
import app.utils.toColor
import com.fasterxml.jackson.databind.JsonNode
import edu.ksom.webmobile.R

/**
 * Padding values here are whole ints, because the Float constructor of Padding truncates.
 * Constructor arguments are positional, so the order of the fields matters to both factories.
 */
data class CommonMenuTheme(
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
){
    companion object{
        @JvmStatic
        fun defaultTheme(resourceProvider: ResourceProvider, baseFontSize: Int): CommonMenuTheme{
            // The dimension is truncated to an Int and reused for the end, bottom and start of the
            // heading padding.
            val paddingPx = resourceProvider.getDimension(R.dimen.navListItemTextHorizontalPadding).toInt()
            // The top is the literal 36, passed through as is and not read from resources.
            val headingPadding = Padding(36, paddingPx, paddingPx, paddingPx)
            val textColor = resourceProvider.getColor(R.color.defaultNavmenuTextColor)
            val backgroundColor = resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)
            // Reads the same color resource as the heading background, so the heading and the list
            // share a background unless the JSON overrides one of them.
            val listBackgroundColor = resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)
            val linkColor = resourceProvider.getColor(R.color.defaultNavmenuLinkColor)
            val linkSelectedColor = resourceProvider.getColor(R.color.defaultNavmenuLinkSelectedColor)
            val linkSecondaryTextColor = resourceProvider.getColor(R.color.defaultNavmenuSecondaryTextColor)
            // SP units are converted to pixels. For example, a base of 16 gives the pixel size of
            // 16sp.
            val menuLinkTextSize: Float = resourceProvider.applyDimension(TypedValue.COMPLEX_UNIT_SP, (baseFontSize).toFloat())
            // The secondary size is three quarters of the base. For example, 16 becomes 12.0,
            // which is then converted from SP to pixels.
            val menuLinkTextSizeSecondary: Float = resourceProvider.applyDimension(TypedValue.COMPLEX_UNIT_SP, ((baseFontSize.toFloat()) * 0.75).toFloat())

            val linkPadding = resourceProvider.getDimension(R.dimen.halfStandard)
            // The Float constructor truncates halfStandard on all four sides.
            val linkPaddingWithIcon = Padding(linkPadding, linkPadding, linkPadding, linkPadding)
            val noIconLinkPadding = resourceProvider.getDimension(R.dimen.halfStandard)
            // Only the start side differs: it uses the list item horizontal padding, while the
            // other three sides use halfStandard.
            val linkPaddingWithoutIcon = Padding(noIconLinkPadding, noIconLinkPadding, noIconLinkPadding, resourceProvider.getDimension(R.dimen.navListItemTextHorizontalPadding))

            // By default the footer uses the same color resource as the heading text.
            val footerTextColor = resourceProvider.getColor(R.color.defaultNavmenuTextColor)
            // Arguments are positional and must follow the field order. For example, textColor
            // fills headingTextColor and listBackgroundColor fills linkBackgroundColor.
            return CommonMenuTheme(
                headingPadding,
                textColor,
                backgroundColor,
                listBackgroundColor,
                linkColor,
                linkSelectedColor,
                linkSecondaryTextColor,
                footerTextColor,
                menuLinkTextSize,
                menuLinkTextSizeSecondary,
                linkPaddingWithIcon,
                linkPaddingWithoutIcon
            )
        }

        @JvmStatic
        fun fromJson(resourceProvider: ResourceProvider, jsonNode: JsonNode, baseFontSize: Int): CommonMenuTheme{
            // The resource theme supplies the fallback for every JSON key.
            val defaultTheme = defaultTheme(resourceProvider, baseFontSize)
            val defaultHeadingPadding = defaultTheme.headingPadding

            // Parses "standard_padding" with the base font size. The fallback is the default top
            // padding of 36.
            val paddingHorizontal = jsonNode.get("standard_padding").toDimension(defaultHeadingPadding.top, baseFontSize)
            // The parsed value becomes the top. End, bottom and start keep their defaults.
            val headingPadding = Padding(paddingHorizontal,  defaultHeadingPadding.end, defaultHeadingPadding.bottom, defaultHeadingPadding.start)

            // Each color key falls back to the matching default field.
            val textColor = jsonNode.get("navmenu_text_color").toColor(defaultTheme.headingTextColor)
            val backgroundColor = jsonNode.get("navmenu_background_color").toColor(defaultTheme.headingBackgroundColor)
            val linkBackgroundColor = jsonNode.get("navmenu_list_background_color").toColor(defaultTheme.linkBackgroundColor)
            val linkColor = jsonNode.get("navmenu_link_color").toColor(defaultTheme.linkColor)
            val linkSelectedColor = jsonNode.get("navmenu_link_selected_color").toColor(defaultTheme.linkSelectedColor)
            val linkSecondaryColor = jsonNode.get("navmenu_secondary_text_color").toColor(defaultTheme.linkSecondaryColor)
            val footerTextColor = jsonNode.get("navmenu_footer_text_color").toColor(defaultTheme.footerTextColor)
            // These sizes are recomputed exactly as in defaultTheme and are not read from the
            // JSON.
            val menuLinkTextSize: Float = resourceProvider.applyDimension(TypedValue.COMPLEX_UNIT_SP, (baseFontSize).toFloat())
            val menuLinkTextSizeSecondary: Float = resourceProvider.applyDimension(TypedValue.COMPLEX_UNIT_SP, ((baseFontSize.toFloat()) * 0.75).toFloat())
            // Both link container paddings are copied unchanged from the default theme.
            return CommonMenuTheme(headingPadding, textColor, backgroundColor, linkBackgroundColor, linkColor, linkSelectedColor, linkSecondaryColor, footerTextColor,
                menuLinkTextSize, menuLinkTextSizeSecondary, defaultTheme.linkContainerPaddingIfIconVisible, defaultTheme.linkContainerPaddingIfIconNotVisible)
        }
    }
}
