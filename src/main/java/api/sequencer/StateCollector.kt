/*
 * Merges each incoming response into the sequencer's general API state, so each hash found in the
 * response replaces the stored one while absent hashes keep their current values.
 */
package api.sequencer

import app.renvitro.MutableRenviTro
import kotlinx.coroutines.flow.FlowCollector

class StateCollector(private val sequencer: ApiSequencer) : FlowCollector<MutableRenviTro> {
    override suspend fun emit(value: MutableRenviTro) {
        // A null or non-Success state leaves every fallback null.
        val currentState = sequencer.generalApiState.value as? GeneralApiResponse.Success

        val newStateHash = value.getStringValue("statehash") ?: currentState?.stateHash
        // The deploy hash is never read from the response and is only carried over from the
        // current state.
        val newDeployHash = currentState?.deployHash
        val newNavigationMenuApiHash = value.getStringValue("navigationMenuAPIState") ?: currentState?.navigationMenuApiHash
        val newUserMenuApiHash = value.getStringValue("userMenuAPIState") ?: currentState?.userMenuApiHash
        val newSiteConfigApiHash = value.getStringValue("siteConfigAPIState") ?: currentState?.siteConfigApiHash

        val newState = GeneralApiResponse.Success(
            stateHash = newStateHash,
            deployHash = newDeployHash,
            navigationMenuApiHash = newNavigationMenuApiHash,
            userMenuApiHash = newUserMenuApiHash,
            siteConfigApiHash = newSiteConfigApiHash
        )

        // For example, a response holding only statehash changes the state hash and keeps the
        // other four hashes.
        sequencer.generalApiState.emit(newState)
    }
}
