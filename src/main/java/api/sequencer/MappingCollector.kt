/*
 * Parses each upstream string with locateSiteParser through the sequencer, and emits the endpoint
 * data of the result downstream, which may be null.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class MappingCollector(
    val collector: FlowCollector<LocateSiteApiResponse?>,
    val apiSequencer: ApiSequencer
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(apiSequencer.parseAndPublish(value, locateSiteParser).endpointDataResponse)
    }

}
