/*
 * Checks that ThemeConfig turns a site theme's JSON into colours, sizes and flags, keeping its
 * defaults for values it can't use. It also checks that activities registered with applyTheme hear
 * of each loaded theme through ThemeListener until they leave themesByActivity. That map lives on
 * the companion and is shared by every test, so the second test removes what it added.
 */
package app.site

import android.app.Activity
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeConfigTest {
    /**
     * Counts each onSiteThemeUpdated call, which is how ThemeConfig reaches an activity.
     */
    class ThemedActivity : Activity(), ThemeConfig.ThemeListener {
        var updates = 0
        override fun onSiteThemeUpdated() { updates++ }
    }

    @Test
    fun readsTheSiteThemeAndKeepsDefaultsForMissingKeys() {
        val theme = ThemeConfig()
        theme.loadFromJson(ObjectMapper().readTree("""{"navbar_background_color": "#336699", "navbar_text_color": "fff",
            "navbar_icon_style": "Dark", "navmenu_link_color": "#80FF0000", "navmenu_background_color": "bogus",
            "base_font_size": "20", "standard_padding": "0.5em", "header_logo": " "}"""))
        // "#336699" has no alpha, so it is expected as the opaque 0xFF336699; the task colour
        // follows the toolbar's.
        assertEquals(0xFF336699.toInt(), theme.toolbarColor)
        assertEquals(theme.toolbarColor, theme.taskColor)
        // "fff" has no '#' and only three digits, yet it is expected as opaque white.
        assertEquals(0xFFFFFFFF.toInt(), theme.titleColor)
        // An eight-digit value keeps its alpha, here 0x80.
        assertEquals(0x80FF0000.toInt(), theme.textColor)
        // This test expects the default white menu background, since "bogus" is no colour.
        assertEquals(0xFFFFFFFF.toInt(), theme.menuBackgroundColor)
        assertEquals(0xFF212121.toInt(), theme.menuTextColor)
        // base_font_size is a string in the JSON but still gives 20.
        assertEquals(20, theme.menuTextSize)
        // "0.5em" is taken against the font size: 0.5 × 20 = 10.
        assertEquals(10, theme.spacing)
        assertTrue(theme.isDark)
        // A blank header_logo such as " " gives no logo.
        assertNull(theme.headerLogo)
        assertFalse(ThemeConfig().isDark)
    }

    @Test
    fun activitiesThatTakeTheThemeAreToldOfEachLoadedThemeUntilRemoved() {
        val first = Robolectric.buildActivity(ThemedActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(ThemedActivity::class.java).setup().get()
        ThemeConfig.applyTheme(first)
        ThemeConfig.applyTheme(second)
        ThemeConfig.themesByActivity.remove(second)
        // The expected counts follow from this order. Each applyTheme gives its own activity one
        // update, and finishLoading gives one more to each activity still in the map. So first
        // ends with 2, and second, removed beforehand, ends with 1.
        ThemeConfig().finishLoading()
        assertEquals(2, first.updates)
        assertEquals(1, second.updates)
        // Removes first so the shared map doesn't carry it into other tests.
        ThemeConfig.themesByActivity.remove(first)
    }
}
