/*
 * Drives device registration from the hello state, building a fresh request builder for each value
 * and sharing one output channel.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * This is the flow that listens to [ApiSequencer.helloState]
 */
class RegistrationFlowLambda(val apiSequencer: ApiSequencer, val channel: SendChannel<String>) {
  suspend operator fun invoke() {
    // Null states are skipped, and collectLatest cancels a registration still running when a newer
    // state arrives.
    apiSequencer.helloState.filterNotNull().collectLatest {
      RegistrationJsonLambda(apiSequencer, channel).invoke(it)
    }
  }
}
