/*
 * Emits the stored UpdatedContentMessageRequest into legacyPageEvents each time it is invoked.
 */
package app.dependencies

import app.network.page.UpdatedContentMessageRequest

class SyncJobCoroutine(
    private val dependencies: EntryPointDependencies2,
    private val navigationTarget: UpdatedContentMessageRequest
) {
    suspend operator fun invoke() = dependencies.legacyPageEvents.emit(navigationTarget)
}
