package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] that wraps an existing [Flow] and filters its emissions.
 *
 * This class takes a [Flow] of [Boolean] values and filters out `false` values,
 * only emitting `true` values to the collectors.
 *
 * @property flow The wrapped [Flow] of [Boolean] values.
 */
class FilteredFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Collects from the wrapped [flow], delegating to a [FilteredCollector].
     *
     * The [FilteredCollector] ensures that only `true` values are emitted to the
     * original [collector].
     *
     * @param collector The [FlowCollector] that will receive the filtered emissions.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call wraps its collector in a new FilteredCollector and collects the
        // wrapped flow again.
        flow.collect(FilteredCollector(collector))
    }
}
