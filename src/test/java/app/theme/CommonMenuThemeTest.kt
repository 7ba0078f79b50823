/*
 * Checks CommonMenuTheme.fromJson against defaultTheme, both built from the same ResourceProvider
 * with a font size of 16. Site colours that parse replace the defaults, and unusable colours or
 * padding leave them.
 */
package app.theme

import app.utils.resources.ResourceProvider
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonMenuThemeTest {
    private val resources = ResourceProvider(RuntimeEnvironment.getApplication())
    /**
     * The defaults use the same font size, 16, as the themes parsed below, so their paddings
     * compare equal.
     */
    private val defaults = CommonMenuTheme.defaultTheme(resources, 16)

    private fun theme(json: String) = CommonMenuTheme.fromJson(resources, ObjectMapper().readTree(json), 16)

    @Test
    fun siteColoursReplaceTheDefaultsWhenTheyParse() {
        val theme = theme(
            """{"navmenu_text_color": "#f0a", "navmenu_link_color": "80FF0000",
               "navmenu_link_selected_color": "#00ff00", "navmenu_background_color": "navy"}"""
        )
        // The short form "#f0a" expands to the opaque 0xFFFF00AA.
        assertEquals(0xFFFF00AA.toInt(), theme.headingTextColor)
        // A value without '#' is accepted and keeps its 0x80 alpha.
        assertEquals(0x80FF0000.toInt(), theme.linkColor)
        assertEquals(0xFF00FF00.toInt(), theme.linkSelectedColor)
        // "navy" is a colour name, not a hex value, so the default stays.
        assertEquals(defaults.headingBackgroundColor, theme.headingBackgroundColor)
        assertEquals(defaults.linkSecondaryColor, theme.linkSecondaryColor)
    }

    @Test
    fun standardPaddingSetsTheHeadingTopInPixelsOrRelativeToTheFontSize() {
        assertEquals(12, theme("""{"standard_padding": "12px"}""").headingPadding.top)
        // "1.5em" is scaled by the font size: 1.5 × 16 = 24.
        assertEquals(24, theme("""{"standard_padding": "1.5em"}""").headingPadding.top)
        // A negative value, the vw unit and text that isn't a size each leave the whole padding at
        // its default.
        for (unusable in listOf("-4px", "3vw", "wide")) {
            assertEquals(defaults.headingPadding, theme("""{"standard_padding": "$unusable"}""").headingPadding)
        }
    }
}
