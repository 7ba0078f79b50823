/*
 * Event carrying the index of a tab to reset. Events with equal indices are equal.
 */
package app.nav

class ResetTab(val tabIndex: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResetTab) return false
        return tabIndex == other.tabIndex
    }

    override fun hashCode(): Int {
        return tabIndex.hashCode()
    }

    override fun toString(): String {
        return "ResetTab(tabIndex=$tabIndex)"
    }

}
