/*
 * Resolves navigation-parent keywords to stack indices like the default indexer, except that
 * "none" maps to 1 instead of 0; unknown names go to the custom indexer.
 */
package app.content.navigation

import app.content.ContentRequest

class DelegatingNavigationParentIndexer(
    private val customNavigationParentContentStackIndexer: CustomNavigationParentIndexer
): NavigationParentIndexer {
    override fun resolveIndex(
        navigationParent: String,
        currentStack: List<ContentRequest>
    ): Int {
        // "none" and "site" both resolve to 1, so callers cannot tell them apart from the result.
        return when (navigationParent) {
            "module" -> 2
            "none" -> 1
            "site" -> 1
            "current" -> currentStack.lastIndex
            else -> customNavigationParentContentStackIndexer.resolveIndex(navigationParent, currentStack)
        }
    }
}
