/*
 * Two navigation variants, Default and Immediate, each with optional name, id and flags; only
 * Immediate exposes Java overloaded constructors.
 */
package app.extensions

sealed class NavigationTarget {
    data class Default(
        val name: String? = null,
        val id: Int? = null,
        val flags: Int? = null
    ) : NavigationTarget()

    data class Immediate @JvmOverloads constructor(
        val name: String? = null,
        val id: Int? = null,
        val flags: Int? = null
    ) : NavigationTarget()
}
