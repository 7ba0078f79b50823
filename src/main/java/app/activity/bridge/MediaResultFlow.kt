/*
 * Passes on only those results from an upstream flow of activity results whose request code
 * matches the client's request code. collect wraps each downstream collector in an inner
 * collector, which does the filtering, and then collects the upstream flow through it.
 */
package app.activity.bridge

import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// passes on only the results that carry the client's request code
class MediaResultFlow(
    private val flow: Flow<ActivityResult>,
    private val client: TordelorContentWebChromeClient
) : Flow<ActivityResult> {

    override suspend fun collect(collector: FlowCollector<ActivityResult>) {
        flow.collect(MediaResultCollector(collector, client))
    }

    class MediaResultCollector(
        private val collector: FlowCollector<ActivityResult>,
        private val client: TordelorContentWebChromeClient
    ) :
        FlowCollector<ActivityResult> {

        override suspend fun emit(value: ActivityResult) {
            // The client's requestCode is read again for each result. Results with other codes are
            // dropped, so a first() on this flow keeps waiting until a matching result arrives.
            if (value.requestCode == client.requestCode) {
                collector.emit(value)
            }
        }
    }
}
