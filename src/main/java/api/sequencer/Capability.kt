/*
 * Pairs a required capability name with a boolean flag, by value.
 */
package api.sequencer

data class Capability(
    val capabilityName: String,
    val isEnabled: Boolean
)
