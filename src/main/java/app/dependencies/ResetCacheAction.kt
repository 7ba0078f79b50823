/*
 * Calls reset on the dependencies' downloadManager each time the action is invoked.
 */
package app.dependencies

class ResetCacheAction(
    private val dependencies: EntryPointDependenciesImpl
) : () -> Unit {
    override fun invoke() {
        dependencies.downloadManager.reset()
    }
}
