package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that filters `false` emissions.
 *
 * This class takes a [FlowCollector] of [Boolean] values as a delegate.
 * It only emits `true` values to the delegate, effectively filtering out `false` values.
 *
 * @property delegate The [FlowCollector] that receives the filtered `true` values.
 */
class FilteredCollector(private val delegate: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    /**
     * Emits a value to the [delegate] if the [value] is `true`.
     *
     * If the [value] is `false`, it is ignored and not emitted to the [delegate].
     *
     * @param value The [Boolean] value to be collected.
     */
    override suspend fun emit(value: Boolean) {
        // Because of this check, the delegate only ever sees true, so downstream code such as
        // HelloCollector can ignore the value.
        if (value) { // Only emit if true
            delegate.emit(value)
        }
    }
}
