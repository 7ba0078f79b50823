/*
 * For each true value of the sequencer's loading state, sends Loading to the channel, and
 * collectLatest cancels an unfinished send when a newer value arrives.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collectLatest

class HelloFetcher(private val sequencer: ApiSequencer, private val channel: SendChannel<ParameterizedApiBase<HelloApiResponse>>) {
    suspend fun run() {
        val filteredFlow = FilteredFlow(sequencer.loadingState)
        val helloCollector = HelloCollector(channel)
        filteredFlow.collectLatest { helloCollector(it) }
    }
}
