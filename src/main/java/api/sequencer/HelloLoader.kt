/*
 * Collects the sequencer's non-null general API responses, and each one makes HelloStateCollector
 * wait for the first switchFlow value and request hello with its base URL.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class HelloLoader(private val sequencer: ApiSequencer, private val channel: SendChannel<ParameterizedApiBase<HelloApiResponse>>) {
    suspend fun run() {
        val responseFlow: Flow<GeneralApiResponse> =
            sequencer.generalApiState.filterNotNull()
        val helloCollector = HelloStateCollector(channel, sequencer)
        responseFlow.collect(helloCollector)
    }
}
