/*
 * Narrows a flow of arbitrary values to its AppSwitch items by routing collection through
 * InstanceFilterCollector.
 */
package api.sequencer

import app.network.page.AppSwitch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstanceFilterFlow(private val upstream: Flow<Any>) : Flow<AppSwitch> {
    override suspend fun collect(collector: FlowCollector<AppSwitch>) =
        upstream.collect(InstanceFilterCollector(collector))
}
