/*
 * Forwards Success responses unchanged and turns any other response into null, one output per
 * input.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class HeaderMapCollector(private val downstream: FlowCollector<GeneralApiResponse.Success?>) :
    FlowCollector<GeneralApiResponse> {
    override suspend fun emit(response: GeneralApiResponse) = downstream.emit(response as?GeneralApiResponse.Success)
}
