/*
 * Converts a navigation-parent name into a position within the current content stack.
 */
package app.content.navigation

import app.content.ContentRequest

interface NavigationParentIndexer {
    fun resolveIndex(navigationParent: String, currentStack: List<ContentRequest>): Int
}
