/*
 * Sealed base for load results, itself extending ParameterizedApiBase.
 */
package api.sequencer

sealed class LoadState<T> : ParameterizedApiBase<T>() {
}
