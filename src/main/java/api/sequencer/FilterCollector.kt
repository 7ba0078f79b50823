/*
 * Forwards a value downstream only when the value is null after the cast to GeneralApiResponse?.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class FilterCollector<T>(val collector: FlowCollector<T>) :
    FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (value as GeneralApiResponse? == null) collector.emit(value)
    }
}
