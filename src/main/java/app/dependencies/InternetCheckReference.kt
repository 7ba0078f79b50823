/*
 * Runs a new RequireInternetConnectionCoroutine on the main dispatcher and suspends the caller
 * until that check finishes.
 */
package app.dependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InternetCheckReference(private val dependencies: EntryPointDependencies2) :
    suspend () -> Unit {
    override suspend operator fun invoke(): Unit =
        withContext(Dispatchers.Main) { RequireInternetConnectionCoroutine(dependencies)() }
}
