/*
 * Parses JSON into a LocateSiteApiResponse. The prompt entries with null values are dropped, a
 * missing prompt becomes an empty map, and summary may be null.
 */
package api.sequencer

import app.utils.textField
import app.utils.parseJsonTree
import app.utils.toStringMap

object LocateSiteResponseParser : Function1<String, LocateSiteApiResponse> {
    override fun invoke(json: String): LocateSiteApiResponse {
        val tree = json.parseJsonTree()

        var prompt: Map<String, String>? = null

        val promptNode = tree["prompt"]
        if (promptNode != null) {
            prompt = promptNode.toStringMap().entries.mapNotNull { e -> e.value?.let { e.key to it } }.toMap()
        }
        val summary: String? = tree.textField("summary")

        return LocateSiteApiResponse(prompt ?: emptyMap(), summary)
    }
}
