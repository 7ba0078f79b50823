package api.sequencer

/**
 * One section of a menu: an optional heading over its links.
 */
data class MenuSection(
    val heading: String?,
    val links: List<MenuLink>
)
