/*
 * Each time it is invoked, it sends the ApiBase request it was built with to
 * dependencies.loginApiResponse.
 */
package app.dependencies

import api.sequencer.ApiBase

class LocationDialogCoroutine(
    private val dependencies: EntryPointDependencies2,
    private val locationSwitchRequest: ApiBase
) {
    suspend operator fun invoke() = dependencies.loginApiResponse.emit(locationSwitchRequest)
}
