package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class HelloStateCollector(
    private val channel: SendChannel<ParameterizedApiBase<HelloApiResponse>>,
    private val sequencer: ApiSequencer
) :
    FlowCollector<GeneralApiResponse> {
    override suspend fun emit(value: GeneralApiResponse) {

        // The value is not inspected, so any response, Success or not, triggers a hello request.
        fetchState()

    }

    /**
     * Waits for the first value of the location flow and requests hello
     * with its base URL, leaving the remaining request argument at its default.
     */
    internal suspend fun fetchState() {
        // first() suspends until the location flow emits.
        val next = sequencer.siteRequestRepository.switchFlow.first()
        val baseUrl = next.baseUrl

        sequencer.doHelloRequestWithLocation(
            channel,
            sequencer,
            baseUrl
        )
    }
}
