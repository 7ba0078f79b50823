/*
 * Holds optional footer content for a menu, with every field nullable.
 */
package api.sequencer

data class MenuFooter(
    val html: String?,
    val siteText: String?,
    val siteUrl: String?,
    val height: Int?
)
