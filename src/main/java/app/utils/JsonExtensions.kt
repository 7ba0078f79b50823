/*
 * Holds the JSON and string helpers that ThemeConfig.loadFromJson and other Java callers reach as
 * static methods of AppExtensionsKt. Some build or parse Jackson trees. The typed field readers
 * accept only a field that is present, not null and a plain value. toColor, firstColor and
 * toDimension turn theme strings into ints, and return the caller's default for input they cannot
 * read.
 */
@file:JvmName("AppExtensionsKt")
@file:JvmMultifileClass

package app.utils

import api.sequencer.HelloApiResponse
import app.extensions.StringListType
import app.renvitro.LinkInfo
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Each call builds a fresh ObjectMapper, so nothing is shared between calls.
 */
inline fun String.parseJsonTree(): JsonNode = ObjectMapper().readTree(this)

/**
 * The text must be a JSON array of strings; items for which itemFromJson returns null are dropped.
 */
inline fun <T> String.parseJsonList(itemFromJson: (String) -> T?): List<T> =
        ObjectMapper().readValue<List<String>>(this, StringListType()).mapNotNull { itemFromJson(it) }

inline fun Map<String, String>.mapToObjectNode(): ObjectNode =
        ObjectMapper().createObjectNode().apply {
            for ((key, value) in this@mapToObjectNode) {
                put(key, value)
            }
        }

inline fun createObjectNode(populateObjectNode: ObjectNode.() -> Unit): ObjectNode =
        ObjectMapper().createObjectNode().also(populateObjectNode)

fun JsonNode.toStringMap(): Map<String, String?> =
        fields().asSequence().associateBy({ it.key }, { it.value?.asText() })

fun <T> JsonNode.mapFields(transform: (Map.Entry<String, JsonNode>) -> T): List<T> =
        fields().asSequence().map { transform(it) }.toList()

fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }

/**
 * The first value of each parameter a link carries.
 */
fun LinkInfo.toParamMap(): Map<String, String> =
        headers.mapNotNull { (key, values) -> values.firstOrNull()?.let { key to it } }.toMap()

fun JsonNode.isNonEmptyObject(): Boolean = isObject && size() > 0

// A field that is present, not null and a plain value (not an object or array).
private fun JsonNode.valueField(fieldName: String): JsonNode? =
        get(fieldName)?.takeIf { !it.isNull && it.isValueNode }

fun JsonNode.objectField(fieldName: String): JsonNode? =
        get(fieldName)?.takeIf { !it.isNull && it.isObject }

fun JsonNode.booleanField(fieldName: String): Boolean? = valueField(fieldName)?.asBoolean()

fun JsonNode.doubleField(fieldName: String): Double? = valueField(fieldName)?.asDouble()

fun JsonNode.floatField(fieldName: String): Float? = doubleField(fieldName)?.toFloat()

fun JsonNode.intField(fieldName: String): Int? = valueField(fieldName)?.asInt()

fun JsonNode.longField(fieldName: String): Long? = valueField(fieldName)?.asLong()

/**
 * The text is trimmed, so an all-space value comes back as "", which nullIfBlank then turns into
 * null.
 */
fun JsonNode.textField(fieldName: String): String? = valueField(fieldName)?.asText()?.trim()

inline fun <S: CharSequence?> S?.nullIfBlank(): S? = if (this == null || isBlank()) null else this

fun <C : Collection<T>, T> C.nullIfEmpty(): C? = if (isEmpty()) null else this

fun CharSequence.startsWithAny(vararg prefix: CharSequence, startIndex: Int = 0, ignoreCase: Boolean = false): Boolean {
    for (candidate in prefix) {
        if (startsWith(candidate, startIndex, ignoreCase)) {
            return true
        }
    }
    return false
}

/**
 * Accepts hex with or without '#'; a name such as "red" keeps the default. For example, "#f80"
 * reads one digit per channel with alpha 15, and doubling the digits gives 0xFFFF8800. "80FF0000"
 * reads two digits per channel and takes alpha from its first pair, giving 0x80FF0000.
 */
fun JsonNode?.toColor(defaultColor: Int): Int {
    var color = defaultColor
    var colorString = this?.asText()?.nullIfBlank() ?: return color
    if (Regex("#?[[A-F][a-f][0-9]]{3,8}").matches(colorString)) {
        if (colorString[0] == '#') {
            colorString = colorString.substring(1)
        }
        var alpha = 15
        val length = colorString.length
        try {
            val digits: Int
            if (length >= 6) {
                alpha = 255
                digits = 2
            } else {
                digits = 1
            }
            if (colorString.length == 4 || colorString.length == 8) {
                // Only 4- and 8-digit forms carry alpha, and it comes first.
                alpha = colorString.substring(0, digits).toInt(16)
                colorString = colorString.substring(digits)
            }
            var red = colorString.substring(0, digits).toInt(16)
            var green = colorString.substring(digits, digits * 2).toInt(16)
            var blue = colorString.substring(digits * 2, digits * 3).toInt(16)
            // Short forms repeat each hex digit ("f" becomes "ff").
            if (digits == 1) {
                alpha = alpha or (alpha shl 4)
                red = red or (red shl 4)
                green = green or (green shl 4)
                blue = blue or (blue shl 4)
            }
            // Packs the channels as ARGB, alpha in the top byte.
            color = blue or (((((alpha shl 8) or red) shl 8) or green) shl 8)
        } catch (e: Exception) {
            val message = "Exception in parseHexColor: $e"
        }
    }
    return color
}

/**
 * Uses the first named field that is present, not null and not blank; if none qualifies, the
 * default is returned.
 */
fun JsonNode.firstColor(defaultColor: Int, vararg nodeNames: String): Int {
    val nodeName = nodeNames.firstOrNull { name ->
        get(name)?.isNull == false && get(name)?.asText()?.isBlank() == false
    }
    return (if (nodeName != null) get(nodeName) else null).toColor(defaultColor)
}

/**
 * Reads a number followed by a unit. With relativeTo 16, "12px" gives 12, "1.5em" gives 24 and
 * "50%" gives 8. A bare number, an unknown unit, or a value that is zero, negative or unparsable
 * returns defaultValue.
 */
fun JsonNode?.toDimension(defaultValue: Int, relativeTo: Int): Int {
    val text = this?.asText()?.trim()?.trim()?.takeIf { it.isNotEmpty() } ?: return defaultValue
    val matcher = Pattern.compile("([\\d\\.\\-]+)(\\w+|%)").matcher(text)
    if (!matcher.find()) return defaultValue
    val number = matcher.group(1)?.toFloatOrNull() ?: 0.0f
    if (number <= 0.0f) return defaultValue
    return when (matcher.group(2)) {
        "pt", "px" -> number.toInt()
        "em", "rem" -> (relativeTo * number).toInt()
        "%" -> (relativeTo * number / 100).toInt()
        else -> defaultValue
    }
}

/**
 * Returns null when no module has either parent id; otherwise it takes the first match in list
 * order.
 */
fun HelloApiResponse.notificationsModuleId(): String? =
        modules.firstOrNull { it.parentId == "tordelor_messaging" || it.parentId == "modo_notifications" }?.moduleId
