/*
 * Checks PageOptions.parse on response headers, where only x-tordelor-page-* headers yield
 * options, and on URLs, where the path after the site's base splits into module and command.
 */
package app.network.page

import app.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PageOptionsTest {
    @Test
    fun pageHeadersAndSitePathsGiveThePageOptions() {
        assertNull(PageOptions.parse(mapOf("content-type" to listOf("text/html"))))
        val options = PageOptions.parse(mapOf("x-tordelor-page-title" to listOf("News"),
            "x-tordelor-page-refresh" to listOf("0"), "x-tordelor-page-notifyonrefresh" to listOf("1")))!!
        assertEquals("News", options.title)
        assertFalse(options.refreshEnabled)
        assertTrue(options.notifyOnRefresh)

        // The app's start stored its own site; the test's site replaces it.
        AppPreferences.reset(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/south")
        val page = PageOptions.parse("http://127.0.0.1:9/south/news/library")!!
        // /south/news/library under base /south gives module news and command library.
        assertEquals("news" to "library", page.module to page.command)
    }
}
