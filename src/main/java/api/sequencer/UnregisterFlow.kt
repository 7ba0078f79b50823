/*
 * Maps a flow of AppSwitch values to unregister response strings lazily; each collect wraps the
 * downstream collector in an UnregisterCollector.
 */
package api.sequencer

import app.network.page.AppSwitch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnregisterFlow (
    val upstream: Flow<AppSwitch>,
    val apiSequencer: ApiSequencer
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(UnregisterCollector(collector, apiSequencer))
    }
}
