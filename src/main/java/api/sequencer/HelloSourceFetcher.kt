/*
 * Binds a result channel, request parameters and the sequencer, so that a given Switch runs the
 * hello request against that switch's base URL.
 */
package api.sequencer

import app.network.page.Switch
import kotlinx.coroutines.channels.SendChannel

class HelloSourceFetcher(
    val channel: SendChannel<ParameterizedApiBase<HelloApiResponse>>,
    val params: Map<String, List<String>>,
    val apiSequencer: ApiSequencer
) {
    suspend fun invoke(switch: Switch) {
        ApiSequencer.HelloSequenceCoroutine.doHelloRequest(channel, apiSequencer, switch.baseUrl, params)
    }
}
