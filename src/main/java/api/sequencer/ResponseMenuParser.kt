/*
 * Parses menu JSON, runs checkCommand against "menus", and builds MenusApiResponse from the
 * response node, or an all-null response when that node is absent.
 */
package api.sequencer

import app.utils.parseJsonTree

internal object ResponseMenuParser : (String) -> MenusApiResponse {

    override fun invoke(menuJson: String): MenusApiResponse {
        val jsonRoot = menuJson.parseJsonTree()
        UnexpectedCommandException.checkCommand(jsonRoot, "menus")

        val response = jsonRoot["response"]

        return if (response != null) MenusApiResponse.fromJson(response) else MenusApiResponse(null, null)
    }
}
