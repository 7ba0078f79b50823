/*
 * For each non-null base URL from the hello state, fetches sites.json, and collectLatest cancels a
 * fetch still running when a newer URL arrives.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

class SitesJsonCollector(val sequencer: ApiSequencer, private val channel: SendChannel<String>) {
    suspend fun run() {
        val mappedValueFlow = MappedValueFlow(sequencer.helloState)
        val fetcher = SitesJsonFetcher(sequencer, channel = channel)
        mappedValueFlow.filterNotNull().collectLatest { fetcher(it) }
    }
}
