/*
 * Merges an array of badge flows into one flow of badge lists, with each list in the same order as
 * the array.
 */
package app.nav

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class CombinedFlow(val flows: Array<Flow<BadgeState>>) : Flow<List<BadgeState>> {
    override suspend fun collect(collector: FlowCollector<List<BadgeState>>) {
        // combine emits only after every flow has emitted once, then emits the latest values again
        // whenever any one of them changes.
        combine(*flows) { it.toList() }.collect(collector)
    }
}
