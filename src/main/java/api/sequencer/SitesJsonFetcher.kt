package api.sequencer

import app.renvitro.RenviTroCreator
import kotlinx.coroutines.channels.SendChannel

class SitesJsonFetcher(val sequencer: ApiSequencer, private val channel: SendChannel<String>) {

    suspend operator fun invoke(baseUrl: String) {
        val coords = sequencer.locationRequester.currentLocation()

        // When no location is available, the sites request is sent without location parameters.
        val params = coords?.let { sequencer.buildLocationParams(it) } ?: mapOf<String, String>()

        val runner = sequencer.requestRunner
        val renviTro =
            RenviTroCreator.create(baseUrl + "/tordelor/sites.json")!!
        runner.appendParams(renviTro, params)
        val key = renviTro.getModule()!!
        val deferred = runner.getOrCreateRequestDeferred(key, runner.thirdSet.value)
        channel.send(deferred)
    }
}
