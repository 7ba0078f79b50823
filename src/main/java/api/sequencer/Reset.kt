package api.sequencer

/**
 * Load state with no payload; it extends LoadState, not ParameterizedApiBase.
 */
internal class Reset<T> : LoadState<T>()
