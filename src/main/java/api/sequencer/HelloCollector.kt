/*
 * Sends a new Loading value to the channel on every invocation.
 */
package api.sequencer

import kotlinx.coroutines.channels.SendChannel

class HelloCollector(private val channel: SendChannel<ParameterizedApiBase<HelloApiResponse>>) {
    suspend operator fun invoke(value: Boolean) {
        channel.send(Loading())
    }
}
