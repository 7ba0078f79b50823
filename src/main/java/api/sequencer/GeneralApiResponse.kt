/*
 * Turns a parsed JSON root into either Success, carrying five hash strings, or Error, wrapping an
 * AppError. Callers run parseError first and fall back to parseSuccess, so a root with an "error"
 * object counts as an error whatever else it holds. Exceptions in either step become a
 * JsonParseError instead of escaping.
 */
package api.sequencer

import app.error.AppError
import app.error.JsonParseError
import app.error.ServerError
import app.utils.intField
import app.utils.textField
import app.utils.nullIfBlank
import com.fasterxml.jackson.databind.JsonNode

sealed class GeneralApiResponse {
    data class Success(
        val stateHash: String?,
        val deployHash: String?,
        val navigationMenuApiHash: String?,
        val userMenuApiHash: String?,
        val siteConfigApiHash: String?
    ) : GeneralApiResponse()

    data class Error(val tordelorError: AppError) : GeneralApiResponse()

    companion object {
        fun parseError(root: JsonNode): GeneralApiResponse? {
            val appError: AppError? = try {
                // Only a non-null object counts as an error. A missing field, JSON null or a
                // string makes parseError return null.
                root.get("error")?.run { if (isNull || !isObject) null else this }?.run {
                    // Missing fields get defaults, e.g. {"error":{"code":5}} gives ServerError(5,
                    // "", "").
                    val errorCode = intField("code") ?: 0
                    val errorTitle = textField("title") ?: ""
                    val errorMessage = textField("message") ?: ""
                    val errorData: String? = textField("data").nullIfBlank()
                    ServerError(errorCode, errorTitle, errorMessage)
                }
            } catch (e: Exception) {
                JsonParseError.fromException(e)
            }
            // A null result tells callers to go on to parseSuccess.
            return appError?.let { Error(it) }
        }

        fun parseSuccess(root: JsonNode): GeneralApiResponse {
            return try {
                // JSON keys spell "API" in capitals, while the properties use "Api".
                Success(
                    root.textField("stateHash"),
                    root.textField("deployHash"),
                    root.textField("navigationMenuAPIHash"),
                    root.textField("userMenuAPIHash"),
                    root.textField("siteConfigAPIHash"),
                )
            } catch (e: Exception) {
                Error(JsonParseError.fromException(e))
            }
        }
    }
}
