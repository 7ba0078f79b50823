/*
 * Returns the current site config's userMenuTheme, or null when any step of the chain is null.
 */
package app.dependencies

class CurrentLocationLambda(private val dependencies: EntryPointDependencies2) :
    () -> Any? {
    override fun invoke() = dependencies.stateHolder.siteConfigState.value?.siteTheme?.userMenuTheme
}
