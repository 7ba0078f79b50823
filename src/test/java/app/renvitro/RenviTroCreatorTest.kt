/*
 * Checks how RenviTroCreator classifies a link string by its scheme and host against the app and
 * base URLs set in init, and how it rebuilds a link's query string.
 */
package app.renvitro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenviTroCreatorTest {
    @Before
    fun init() {
        // These lambdas are global and read when a link is created, so they are set before each
        // test.
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9/campus" }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
    }

    @Test
    fun tellsSitePagesExternalLinksAndAppCommandsApart() {
        val page = RenviTroCreator.create("http://127.0.0.1:9/campus/news/")!!
        assertEquals("web", page.subtitle)
        // A page under the base URL is typed web and not visible; an outside page is external and
        // visible.
        assertFalse(page.isVisible)

        val relative = RenviTroCreator.create("/campus/events/")!!
        // A relative path is resolved against the app URL and gets _renvitro_type=web appended.
        assertEquals("http://127.0.0.1:9/campus/events/?_renvitro_type=web", relative.title)

        val outside = RenviTroCreator.create("https://example.org/page")!!
        assertEquals("external", outside.subtitle)
        assertTrue(outside.isVisible)

        // the app's own scheme carries its type in the host
        val share = RenviTroCreator.create("edu.ksom.webmobile://share?text=hi")!!
        assertTrue(share.hasFlag("share"))
        assertTrue(share.isRequired)

        // Other schemes are kept: kgobridge as it is, and mailto typed email.
        assertEquals("kgobridge", RenviTroCreator.create("kgobridge://dialog/alert?title=x")!!.uri.scheme)
        assertEquals("email", RenviTroCreator.create("mailto:someone@example.org")!!.subtitle)
    }

    @Test
    fun keepsQueryValuesAsSentAndEqualLinksAlike() {
        val url = "http://127.0.0.1:9/campus/news/?flag&q=a%26b%3Dc&r=100%zz9"
        val page = RenviTroCreator.create(url)!!
        // The bare key goes in front; an encoded & or = stays encoded in the rebuilt URL.
        assertEquals("http://127.0.0.1:9/campus/news/?flag&q=a%26b%3Dc&r=100%25zz9&_renvitro_type=web", page.name)
        assertEquals("a&b=c", page.getStringValue("q"))
        // A percent without two hex digits after it is kept as is.
        assertEquals("100%zz9", page.getStringValue("r"))

        // Two links from the same string are equal and hash alike, so the set keeps one.
        assertEquals(1, setOf(page, RenviTroCreator.create(url)!!).size)
    }
}
