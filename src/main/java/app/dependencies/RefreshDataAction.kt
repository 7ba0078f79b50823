package app.dependencies

class RefreshDataAction(
    private val dependencies: EntryPointDependenciesImpl
) : () -> Unit {
    override fun invoke() {
        // Reloads the root content of every tab, the active one first.
        dependencies.getContentStack().refreshAllToRootContent()
    }
}
