/*
 * Keeps a map from content request to coroutine scope in step with active content changes,
 * cancelling the scopes of removed requests and creating main-thread scopes for added ones.
 */
package app.content

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

internal class ContentScopeMapper(
    private val scope: CoroutineScope?
) {
    suspend operator fun invoke(
        scopesByConfig: Map<ContentRequest, CoroutineScope>,
        change: ActiveContentChange
    ): Map<ContentRequest, CoroutineScope> {
        change.removedRequests.forEach { config -> scopesByConfig[config]?.cancel() }

        val newScopes = change.addedRequests.map { config ->
            var newScope = if (scope != null) {
                // The new SupervisorJob has no parent, so cancelling the given scope does not
                // cancel this one.
                scope + (Dispatchers.Main + SupervisorJob())
            } else {
                MainScope()
            }
            val name = config.renviTro.name
            if (name != null) {
                newScope += CoroutineName(name)
            }
            newScope
        }

        // Removed entries go first, then added pairs overwrite any key already present.
        return scopesByConfig - change.removedRequests + change.addedRequests.zip(newScopes)
    }
}
