/*
 * Returns dependencies.getService() on every call, typed as Any?.
 */
package app.dependencies

class ServiceLookup(private val dependencies: EntryPointDependencies2) :
    () -> Any? {
        override fun invoke() = dependencies.getService()
    }
