package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow

class HelloLoader(private val sequencer: ApiSequencer, private val channel: SendChannel<Result<HelloApiResponse>>) {
    suspend fun run() {
        val responseFlow: Flow<GeneralApiResponse> =
            sequencer.generalApiShared
        val helloCollector = HelloStateCollector(channel, sequencer)
        // Suspends as long as generalApiShared emits. Each response triggers a hello request.
        responseFlow.collect(GeneralApiForwardingCollector(helloCollector))
    }
}
