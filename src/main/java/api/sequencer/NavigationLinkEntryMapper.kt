/*
 * Maps a map entry to its key paired with a MenuItem2 built from the value. A value that is not a
 * non-null JsonNode makes the cast throw.
 */
package api.sequencer

import app.menu.MenuItem2
import com.fasterxml.jackson.databind.JsonNode

internal object NavigationLinkEntryMapper : (Map.Entry<*, *>) -> Pair<Any?, MenuItem2?> {
    override fun invoke(entry: Map.Entry<*, *>) = entry.key to MenuItem2.fromJson(entry.value as JsonNode)
}
