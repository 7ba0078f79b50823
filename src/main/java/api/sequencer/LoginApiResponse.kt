/*
 * Parses a login or logout reply into one result. parse first checks that the top-level command is
 * logintoken or logouttoken, and throws otherwise. It then reads every field from the nested
 * response object, decoding the URL fields and dropping values it cannot use.
 */
package api.sequencer

import app.utils.booleanField
import app.utils.longField
import app.utils.textField
import app.utils.parseJsonTree
import app.utils.toStringMap
import com.fasterxml.jackson.databind.JsonNode
import java.net.URLDecoder

data class LoginApiResponse(
    val actionType: ActionType, val isSuccessful: Boolean, val userId: String?, val authority: String?,
    val userAttributes: Map<String, String>, val returnUrl: String?, val loginToken: String?,
    val loginOptions: Collection<String>, val logoutApiUrl: String?, val appLockTimeoutSeconds: Long?
) {
    enum class ActionType { LOGIN, LOGOUT }

    private data class ActionTypeAndStatus(val actionType: ActionType, val status: Boolean)

    companion object {
        fun parse(json: String): LoginApiResponse = json.let(String::parseJsonTree).also {
            UnexpectedCommandException.checkCommand(it, "logintoken", "logouttoken")
        }.let { it.get("response") }.let { root ->
            val (actionType, status) = when {
                root.has("login") -> ActionTypeAndStatus(ActionType.LOGIN, root.booleanField("login") ?: false)
                else -> ActionTypeAndStatus(ActionType.LOGOUT, root.booleanField("logout") ?: false)
            }
            // Attribute entries with null values are dropped, so {"a":"x","b":null} keeps only a
            // to x. URL fields are UTF-8 percent-decoded, turning %2F into / and + into a space. A
            // timeout of 0 or below becomes null.
            LoginApiResponse(
                actionType = actionType,
                isSuccessful = status,
                userId = root.textField("userId"),
                authority = root.textField("authority"),
                userAttributes = root.get("userAttributes")?.toStringMap()?.entries?.mapNotNull { e -> e.value?.let { e.key to it } }?.toMap() ?: emptyMap(),
                returnUrl = root.textField("returnURL")?.let { URLDecoder.decode(it, "utf-8") },
                loginToken = root.textField("loginTokenAPI")?.let { URLDecoder.decode(it, "utf-8") },
                loginOptions = root.get("options")?.map(JsonNode::asText).orEmpty(),
                logoutApiUrl = root.textField("logoutTokenAPI")?.let { URLDecoder.decode(it, "utf-8") },
                appLockTimeoutSeconds = root.longField("appLockTimeout")?.takeIf { it > 0 },
            )
        }
    }
}
