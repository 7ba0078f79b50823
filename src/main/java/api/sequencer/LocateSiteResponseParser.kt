package api.sequencer

import app.utils.getStringField
import app.utils.parseJsonTree
import app.utils.toStringMapFromNode

object LocateSiteResponseParser : Function1<String, LocateSiteApiResponse> {
    override fun invoke(json: String): LocateSiteApiResponse {
        val tree = parseJsonTree(json)

        var prompt: Map<String?, String?>? = null

        // A missing prompt becomes an empty map, while a missing summary stays null.
        val promptNode = tree["prompt"]
        if (promptNode != null) {
            prompt = toStringMapFromNode(promptNode)
        }
        val summary: String? = getStringField(tree, "summary")

        return LocateSiteApiResponse(prompt ?: emptyMap(), summary)
    }
}
