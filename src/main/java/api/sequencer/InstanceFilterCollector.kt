/*
 * Forwards only AppSwitch values downstream; nulls and every other type are dropped without error.
 */
package api.sequencer

import app.network.page.AppSwitch

import kotlinx.coroutines.flow.FlowCollector

class InstanceFilterCollector(private val downstream: FlowCollector<AppSwitch>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is AppSwitch) downstream.emit(value)
    }
}
