/*
 * Passes on only those upstream activity results whose requestCode equals providerId; each other
 * result is dropped silently, so a collector may receive nothing.
 */
package app.location2

import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredLocationFlow(
    private val upstream: Flow<ActivityResult>,
    private val providerId: Int
) : Flow<ActivityResult> {
    override suspend fun collect(collector: FlowCollector<ActivityResult>) {
        upstream.collect(object : FlowCollector<ActivityResult> {
            override suspend fun emit(value: ActivityResult) {
                // Each value is checked in the collecting coroutine, one at a time.
                if (value.requestCode == providerId) {
                    collector.emit(value)
                }
            }
        })
    }
}
