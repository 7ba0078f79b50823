package api.sequencer

/**
 * Load state with no payload; it extends LoadState, not ResultBase.
 */
internal class Reset<T> : LoadState<T>()
