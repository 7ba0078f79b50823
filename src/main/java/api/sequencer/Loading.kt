/*
 * Load state with no payload, compared by identity, unlike the data class Done.
 */
package api.sequencer

internal class Loading<T> : ParameterizedApiBase<T>()
