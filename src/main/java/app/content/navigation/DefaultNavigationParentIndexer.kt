/*
 * Maps a navigation-parent keyword to a stack index; names outside the four keywords are looked up
 * in the stack by the custom indexer.
 */
package app.content.navigation

import app.content.ContentRequest

class DefaultNavigationParentIndexer(
    private val customNavigationParentContentStackIndexer: CustomNavigationParentIndexer
): NavigationParentIndexer {
    override fun resolveIndex(navigationParent: String, currentStack: List<ContentRequest>): Int {
        // The fixed keywords ignore the stack, while "current" gives its last index, which is -1
        // on an empty stack.
        return when (navigationParent) {
            "module" -> 2
            "none" -> 0
            "site" -> 1
            "current" -> currentStack.lastIndex
            else -> customNavigationParentContentStackIndexer.resolveIndex(navigationParent, currentStack)
        }
    }
}
