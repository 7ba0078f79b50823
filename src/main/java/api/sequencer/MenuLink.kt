/*
 * Describes one menu link; all six fields are nullable strings.
 */
package api.sequencer

data class MenuLink(
    val id: String?,
    val title: String?,
    val subtitle: String?,
    val linkUrl: String?,
    val iconUrl: String?,
    val iconImageDescription: String?,
)
