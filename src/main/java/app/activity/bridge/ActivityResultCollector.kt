/*
 * Collecting it subscribes to the source through a wrapping collector. Each value is checked as it
 * arrives, nothing is buffered, and completion and errors follow the source.
 */
package app.activity.bridge

import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the results that belong to the given request code.
internal class ActivityResultCollector(
    private val source: Flow<ActivityResult>,
    private val requestCode: Int,
) : Flow<ActivityResult> {
    override suspend fun collect(collector: FlowCollector<ActivityResult>) {
        val filtered = filteredFlowCollectorObject(collector)
        source.collect(filtered)
    }

    private fun filteredFlowCollectorObject(collector: FlowCollector<ActivityResult>): FlowCollector<ActivityResult> {
        return object : FlowCollector<ActivityResult> {
            override suspend fun emit(value: ActivityResult) {
                // A result for another request is dropped silently; for example, code 7 arriving
                // while waiting on 3.
                if (value.requestCode == requestCode) {
                    collector.emit(value)
                }
            }
        }
    }
}
