/*
 * Holds the drawable resource names for a tab's icon when idle (default) and when selected
 * (active). Two configs are equal only when both names match.
 */
package app.nav

class IconConfig(
    val default: String,
    val active: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconConfig) return false

        // Order matters: swapping default and active produces a config that is not equal.
        if (default != other.default) return false
        if (active != other.active) return false

        return true
    }

    override fun hashCode(): Int {
        var result = default.hashCode()
        result = 31 * result + active.hashCode()
        return result
    }

    override fun toString(): String {
        return "IconConfig(default=$default, active=$active)"
    }
}
