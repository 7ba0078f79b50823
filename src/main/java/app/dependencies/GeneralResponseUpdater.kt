/*
 * Stores each successful general API response as the current value of the state holder's
 * generalApiState, replacing the previous value.
 */
package app.dependencies

import api.sequencer.GeneralApiResponse

class GeneralResponseUpdater(
    private val dependencies: EntryPointDependenciesImpl
) : (GeneralApiResponse.Success) -> Unit {

    override fun invoke(newGeneralApiResponse: GeneralApiResponse.Success) {
        dependencies.stateHolder.generalApiState.value = newGeneralApiResponse
    }
}
