/*
 * Load state carrying a finished request's endpoint data, which may be null.
 */
package api.sequencer

internal data class Done<T>(val endpointDataResponse: T?) : ParameterizedApiBase<T>()
