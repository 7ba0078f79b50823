/*
 * Checks that GeneralApiResponse reads the error object and the five hashes of a reply envelope,
 * and that SessionParser reads the same envelope.
 */
package api.sequencer

import app.network.page.SessionParser
import app.utils.parseJsonTree
import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiEnvelopeTest {

    /**
     * A hello reply with error code 9 and an empty response object.
     */
    private val locationNeeded = """{"command":"hello","error":{"code":9,"title":"Location needed","message":"m"},"response":{}}"""

    @Test
    fun envelopeReadsTheErrorObjectAndTheHashes() {
        val error = GeneralApiResponse.parseError(locationNeeded.parseJsonTree()) as GeneralApiResponse.Error
        assertEquals(9, error.tordelorError.code)
        assertEquals("Location needed", error.tordelorError.title)
        // An error that is not an object does not make the reply an error.
        assertNull(GeneralApiResponse.parseError("""{"error":"text"}""".parseJsonTree()))
        val hashes = """{"stateHash":"s","deployHash":"d","navigationMenuAPIHash":"n","userMenuAPIHash":"u","siteConfigAPIHash":"c"}"""
        // The hashes map to Success's arguments in their JSON order.
        assertEquals(GeneralApiResponse.Success("s", "d", "n", "u", "c"), GeneralApiResponse.parseSuccess(hashes.parseJsonTree()))

        // The older stack reads the same envelope; "location needed" fails unless location is optional.
        val parser = SessionParser()
        val listener = object : SessionParser.SessionListener {
            override fun parseContent(content: JsonNode) = true
        }
        // With the default flag, the error makes parse return false and leaves the code on
        // parser.error.
        assertFalse(parser.parse(locationNeeded, listener))
        assertEquals(9, parser.error.code)
        assertTrue(parser.parse(locationNeeded, listener, false))
        // The hashes are spliced into an envelope with command and response, and the parser keeps
        // deployHash and navigationMenuAPIHash.
        assertTrue(parser.parse(hashes.replace("{", """{"command":"hello","response":{},"""), listener))
        assertEquals("d", parser.deployHash)
        assertEquals("n", parser.navigationMenuId)
    }
}
