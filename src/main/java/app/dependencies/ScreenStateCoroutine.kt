/*
 * Emits the PageRefreshOptions it was constructed with into legacyPageStateEvents each time it is
 * invoked.
 */
package app.dependencies

import app.network.page.PageRefreshOptions

class ScreenStateCoroutine(
    private val dependencies: EntryPointDependencies2,
    private val screenState: PageRefreshOptions
) {
    suspend operator fun invoke() = dependencies.legacyPageStateEvents.emit(screenState)
}
