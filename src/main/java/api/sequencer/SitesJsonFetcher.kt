/*
 * Builds a sites.json request under the given base URL and sends its request deferred to the
 * channel.
 */
package api.sequencer

import app.renvitro.RenviTroCreator
import kotlinx.coroutines.channels.SendChannel

class SitesJsonFetcher(val sequencer: ApiSequencer, private val channel: SendChannel<String>) {

    suspend operator fun invoke(baseUrl: String) {
        val coords = sequencer.locationRepository.getValidCachedResult()

        // Without a valid cached location, no extra parameters are added.
        val params = coords?.let { sequencer.locationParams(it) } ?: mapOf()

        val runner = sequencer.apiRequests
        val renviTro =
            RenviTroCreator.create(baseUrl + "/tordelor/sites.json")!!
        runner.appendParams(renviTro, params)
        val key = renviTro.module
        val deferred = runner.getOrCreateRequestDeferred(key, runner.thirdSet.value)
        // Nothing is sent when no deferred exists for this module key.
        deferred?.let { channel.send(it) }
    }
}
