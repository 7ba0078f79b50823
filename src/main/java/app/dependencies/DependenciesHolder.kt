/*
 * Holds a single set of entry-point dependencies, created on first request and returned to every
 * later caller.
 */
package app.dependencies

import welbemex.tordelor.application.TordelorApplication

internal object DependenciesHolder {
    private var cachedDependencies: EntryPointDependencies? = null

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance; after the first call, later application arguments are ignored.
     */
    @Synchronized
    fun getDependencies(application: TordelorApplication): EntryPointDependencies {
        return cachedDependencies
            ?: EntryPointDependenciesImpl(application).also { cachedDependencies = it }
    }
}
