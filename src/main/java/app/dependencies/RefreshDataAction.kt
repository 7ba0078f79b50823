package app.dependencies

import app.preferences.refreshData

class RefreshDataAction(
    private val dependencies: EntryPointDependenciesImpl
) : () -> Unit {
    override fun invoke() {
        // Starts the data refresh first, then reloads the primary content.
        dependencies.appContext.refreshData(ContentRequestRunner(dependencies))
        dependencies.getPrimaryContent().refresh()
    }
}
