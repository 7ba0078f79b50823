/*
 * Acts as a function from JSON text to HelloApiResponse: it parses the tree, checks it against
 * "hello", then parses root["response"].
 */
package api.sequencer

import app.utils.parseJsonTree

object ResponseExtractor : (String) -> HelloApiResponse {
    override fun invoke(json: String): HelloApiResponse {
        val root = json.parseJsonTree()
        UnexpectedCommandException.checkCommand(root, "hello")
        val responseOrData = root["response"]
        return HelloApiResponse.parse(responseOrData)
    }
}
