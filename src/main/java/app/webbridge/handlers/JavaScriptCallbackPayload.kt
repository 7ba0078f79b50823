/*
 * Carries the result of a native API call and turns it into one JavaScript statement. That
 * statement invokes tordelor.nativeAPICallback with the callback id, an error object or null, and
 * the params JSON or null.
 */
package app.webbridge.handlers

import android.util.Log
import app.error.AppError
import org.json.JSONObject

/**
 * data passed to [JavaScriptCallbackListener.onPayload]
 */
data class JavaScriptCallbackPayload @JvmOverloads constructor(
    val statusCallbackId: Int,
    val params: JSONObject? = null,
    val error: AppError? = null
) {

    /** generates a single line call to javascript for calling api callback. */
    fun toScript(): String {
        // The error becomes a JSON object holding code, plus title and message only when those are
        // non-null; if building it throws, a warning is logged and null is sent instead.
        val errorParameter: String = if (error != null) {
            val errorJson = JSONObject()
            try {
                errorJson.put("code", error.code)
                error.title?.let {
                    errorJson.put("title", it)
                }
                error.detail?.let {
                    errorJson.put("message", it)
                }
                errorJson.toString()
            } catch (exception: Exception) {
                Log.w(TAG, "Unable to build error json object: $exception")
                "null"
            }
        } else "null"
        val parametersString = params?.toString() ?: "null"

        // Example: id 7, no error, params {"a":1} gives tordelor.nativeAPICallback(7, null,
        // {"a":1}).
        return "tordelor.nativeAPICallback($statusCallbackId, $errorParameter, $parametersString)"
    }

    companion object {
        private val TAG = "JavaScriptCallbackPayload".take(23)
    }
}
