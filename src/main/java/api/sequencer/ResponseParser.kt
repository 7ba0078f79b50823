/*
 * Parses a response body into a GeneralApiResponse, checking for an error object before the
 * success fields. Any parse exception, such as from malformed JSON, becomes an Error with a
 * JsonParseError instead of being thrown.
 */
package api.sequencer

import app.error.JsonParseError
import app.utils.parseJsonTree

internal object ResponseParser : (String) -> GeneralApiResponse {
    override operator fun invoke(string: String): GeneralApiResponse {
        return try {
            string.parseJsonTree().run { GeneralApiResponse.parseError(this) ?: GeneralApiResponse.parseSuccess(this) }
        } catch (e: Exception) {
            GeneralApiResponse.Error(JsonParseError.fromException(e))
        }
    }
}
