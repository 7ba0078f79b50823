/*
 * Passes only Done and Loading values on to the downstream collector and silently drops every
 * other value.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        when (value as ParameterizedApiBase<*>) {
            is Done<*>, is Loading<*> -> downstream.emit(value)
            else -> Unit
        }
}
