/*
 * Immutable menu response holding a title, sections, and nullable icon and labels.
 */
package api.sequencer

data class UserMenuApiResponse(
    val title: String,
    val iconUrl: String?,
    val menuSections: List<MenuSection>,
    val openLabel: String?,
    val closeLabel: String?
)
