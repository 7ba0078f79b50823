/*
 * Forwards only HelloApiRequest instances to the downstream collector, dropping nulls and values
 * of any other type.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class FilterIsInstanceCollector<T>(val collector: FlowCollector<HelloApiRequest>) :
    FlowCollector<T?> {

    override suspend fun emit(value: T?) {
        if (value is HelloApiRequest) collector.emit(value)
    }
}
