package app.content.navigation

import app.content.ContentRequest
import app.renvitro.RenviTroCreator

class CustomNavigationParentIndexer() : NavigationParentIndexer {
    override fun resolveIndex(
        navigationParent: String,
        currentStack: List<ContentRequest>
    ): Int {
        // throws if RenviTroCreator.init() has not been called yet
        val navigationParentRenviTro = RenviTroCreator.create(navigationParent)
        // Last match wins when the same URL appears more than once in the stack.
        val foundIndex = currentStack.indexOfLast { it.renviTro == navigationParentRenviTro }
        return if (foundIndex >= 0) {
            // Position just above the newest match, so a match at index 2 yields 3.
            foundIndex + 1
        } else {
            // if we couldn't find the custom navigation parent, default to the current top of the stack
            currentStack.lastIndex.takeIf { it >= 0 } ?: 0
        }
    }
}
