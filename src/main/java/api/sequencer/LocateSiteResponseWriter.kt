/*
 * Writes a LocateSiteApiResponse as JSON with prompt and summary keys, which
 * LocateSiteResponseParser reads back. A null input gives null. A null summary is stored as JSON
 * null.
 */
package api.sequencer

import app.utils.mapToObjectNode
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

object LocateSiteResponseWriter : Function1<LocateSiteApiResponse?, String?> {
    override operator fun invoke(`locateSiteApiResponse`: LocateSiteApiResponse?): String? {
        if (`locateSiteApiResponse` == null) return null

        val mapper: ObjectMapper = ObjectMapper()
        val rootNode = mapper.createObjectNode()

        val promptNode = `locateSiteApiResponse`.promptData.mapToObjectNode()
        // set is used because the prompt is a whole node rather than a scalar.
        rootNode.set<JsonNode?>("prompt", promptNode)

        rootNode.put("summary", `locateSiteApiResponse`.summary)

        return mapper.writeValueAsString(rootNode)
    }
}
