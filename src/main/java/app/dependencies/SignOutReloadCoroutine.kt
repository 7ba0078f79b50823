/*
 * When preferences report version 4, this clears stored API responses, nulls the general API state
 * and sets loading to true; otherwise it does nothing.
 */
package app.dependencies

class SignOutReloadCoroutine(private val dependencies: EntryPointDependencies2) {
    suspend operator fun invoke() {
        if (dependencies.preferences.isVersion4()) {
            // Stored responses are cleared before the state is reset, so that nothing stale
            // remains to be read afterwards.
            dependencies.getService().apiResponseRepository.clearResponses()
            val state = dependencies.stateHolder
            state.generalApiState.value = null
            state.loadingState.value = true
        }
    }
}
