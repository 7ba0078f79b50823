/*
 * Parses a JSON string into a tree, then builds a HelloApiResponse from it.
 */
package api.sequencer

import app.utils.parseJsonTree

object HelloResponseParser : Function1<String, HelloApiResponse> {
    override operator fun invoke(json: String): HelloApiResponse {
        val tree = json.parseJsonTree()
        return HelloApiResponse.parse(tree)
    }
}
