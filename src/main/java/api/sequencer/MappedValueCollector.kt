/*
 * Forwards each hello response's base URL to the delegate, passing null for a null response.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class MappedValueCollector(private val delegate: FlowCollector<String?>) :
    FlowCollector<HelloApiResponse?> {
    override suspend fun emit(value: HelloApiResponse?) {
        delegate.emit(value?.baseUrl)
    }
}
