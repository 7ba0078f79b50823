/*
 * Watches the sequencer's hello state and runs a SiteConfigJsonEmitter into the channel for each
 * new value.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class SiteConfigJsonFetcher(
    val apiSequencer: ApiSequencer,
    val channel: SendChannel<String>
){
    suspend fun invoke() {
        // collectLatest cancels a still-running emitter when a newer hello response arrives.
        apiSequencer.helloState.collectLatest { helloResponse ->
            SiteConfigJsonEmitter(apiSequencer, channel).invoke(helloResponse)
        }
    }
}
