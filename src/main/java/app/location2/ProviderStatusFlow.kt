/*
 * Maps every upstream activity result to one Boolean, true only when its resultCode is RESULT_OK,
 * without filtering by request code.
 */
package app.location2

import android.app.Activity
import app.activity.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProviderStatusFlow(
    private val upstream: Flow<ActivityResult>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(object : FlowCollector<ActivityResult> {
            override suspend fun emit(value: ActivityResult) {
                collector.emit(value.resultCode == Activity.RESULT_OK)
            }
        })
    }
}
