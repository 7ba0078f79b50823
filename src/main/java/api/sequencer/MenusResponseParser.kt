/*
 * Parses a JSON string into a tree and hands it to MenusApiResponse.fromJson.
 */
package api.sequencer

import app.utils.parseJsonTree

object MenusResponseParser : Function1<String, MenusApiResponse> {
    override operator fun invoke(json: String): MenusApiResponse {
        return MenusApiResponse.fromJson(json.parseJsonTree())
    }
}
