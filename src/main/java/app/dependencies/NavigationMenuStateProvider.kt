/*
 * Returns the value that the dependencies' toolbar view model flow holds right now, read again on
 * every call.
 */
package app.dependencies

import app.navigation.ToolbarViewModel

internal class NavigationMenuStateProvider(private val dependencies: EntryPointDependenciesImpl) : () -> ToolbarViewModel {
    override fun invoke(): ToolbarViewModel {
        return dependencies.toolbarViewModelFlow.value
    }
}
