/*
 * Load state with no payload, compared by identity since it is not a data class.
 */
package api.sequencer

internal class Idle<T> : ParameterizedApiBase<T>()
