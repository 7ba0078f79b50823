/*
 * Picks the tab at tabNumber, or null when out of range.
 */
package app.content

class ToolbarImageFunction {
    internal suspend operator fun <T> invoke(tabNumber: Int, tabs: List<T>): T? {
        return tabs.getOrNull(tabNumber)
    }
}
