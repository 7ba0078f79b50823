/*
 * Turns a map entry with a JSON node value into a pair of the unchanged key and the node's asText
 * value.
 */
package app.plugin.event

import com.fasterxml.jackson.databind.JsonNode

object EntryToPairMapper : (MutableMap.MutableEntry<*, JsonNode>) -> Pair<*, String> {
    override fun invoke(entry: MutableMap.MutableEntry<*, JsonNode>): Pair<*, String> {
        return Pair(entry.key, entry.value.asText())
    }
}
