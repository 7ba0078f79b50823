/*
 * Load result holding a raw, still unparsed JSON string.
 */
package api.sequencer

data class LoadedJson<T>(val json: String) : LoadState<T>()
