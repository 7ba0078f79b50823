/*
 * Describes a tab badge as either hidden or showing a numeric count.
 */
package app.nav

sealed class BadgeState {
    object Hidden : BadgeState()
    class Count(val count: Int) : BadgeState()
}
