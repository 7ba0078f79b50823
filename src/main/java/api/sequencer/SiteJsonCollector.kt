/*
 * Runs the site lookup for each LocateSiteApiRequest using the sequencer's current hello response
 * and the request's params with null values removed.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class SiteJsonCollector(private val sequencer: ApiSequencer, private val json: SendChannel<String>) :
    FlowCollector<LocateSiteApiRequest> {
    override suspend fun emit(request: LocateSiteApiRequest) =
        sequencer.helloState.value?.let { helloApiResponse ->
            val siteLookupParams =
                request.params?.let { sequencer.removeNullValues(it) }
                    ?: mapOf()

            locateSiteJson(
                sequencer,
                json,
                helloApiResponse,
                siteLookupParams
            )
        } ?: Unit

}
