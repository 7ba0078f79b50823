/*
 * Parses each incoming JSON string with RegisterResponseMapper through the sequencer's
 * parseAndPublish and emits the resulting endpointDataResponse, which may be null.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class MapLookupCollector(private val downstream: FlowCollector<MessagingRegistrationApiResponse?>, private val sequencer: ApiSequencer) :
    FlowCollector<String> {
    override suspend fun emit(request: String) =
        downstream.emit(
            sequencer.parseAndPublish(request, RegisterResponseMapper).endpointDataResponse
        )
}
