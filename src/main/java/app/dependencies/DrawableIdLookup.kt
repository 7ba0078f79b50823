/*
 * Resolves a drawable resource name to its id in the app's own package, using resources from the
 * dependencies' resource provider.
 */
package app.dependencies

import android.content.res.Resources

class DrawableIdLookup(
    private val dependencies: EntryPointDependenciesImpl
) : (String) -> Int? {

    override fun invoke(identifierName: String): Int? {
        // The one-argument call resolves to the private extension below. Android returns 0 when no
        // drawable matches, so takeIf turns 0 into null.
        return dependencies.getDrawableResources().getIdentifier(identifierName)?.takeIf { it > 0 }
    }

    private fun EntryPointDependenciesImpl.getDrawableResources(): Resources {
        return resourceProvider.resources
    }

    private fun Resources.getIdentifier(identifierName: String): Int? {
        return getIdentifier(identifierName, "drawable", dependencies.appContext.packageName)
    }

}
