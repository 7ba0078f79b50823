/*
 * Turns one JSON field entry into a Capability using Jackson's booleanValue, which gives false for
 * non-boolean nodes.
 */
package api.sequencer

import com.fasterxml.jackson.databind.JsonNode

object CapabilityParser : Function1<Map.Entry<String?, JsonNode?>?, Capability> {
    override operator fun invoke(capability: Map.Entry<String?, JsonNode?>?): Capability {
        return Capability(capability!!.key!!, capability.value!!.booleanValue())
    }
}
