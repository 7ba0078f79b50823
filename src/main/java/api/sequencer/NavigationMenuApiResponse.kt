/*
 * Requires a title and section list; the icon, search, footer and labels are nullable.
 */
package api.sequencer

data class NavigationMenuApiResponse(
    val title: String,
    val iconUrl: String?,
    val menuSections: List<MenuSection>,
    val searchInput: MenuSearchInput?,
    val menuFooter: MenuFooter?,
    val openLabel: String?,
    val closeLabel: String?
)
