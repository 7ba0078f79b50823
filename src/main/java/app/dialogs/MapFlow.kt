/*
 * Wraps each value from the upstream flow in a new OneShot as it is collected, so collectors get
 * single-read events instead of raw values.
 */
package app.dialogs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapFlow<T>(private val upstream: Flow<T>) : Flow<OneShot<T>> {

    override suspend fun collect(collector: FlowCollector<OneShot<T>>) {
        upstream.collect(MapCollector(collector))
    }

    private class MapCollector<T>(private val result: FlowCollector<OneShot<T>>) :
        FlowCollector<T> {
        override suspend fun emit(value: T) {
            result.emit(OneShot(value))
        }
    }
}
