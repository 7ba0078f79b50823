package app.dependencies

class SignOutReloadCoroutine(private val dependencies: EntryPointDependencies2) {
    suspend operator fun invoke() {
        // Only acts when isModo4 is set; otherwise the service and screen state stay untouched.
        if (dependencies.preferences.isVersion4()) {
            dependencies.getService().reset()
            val state = dependencies.stateHolder
            state.apiErrorState.value = null
            state.isLoading.value = true
        }
    }
}
