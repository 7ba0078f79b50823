/*
 * Site record: required id; title, group, root and home URLs nullable.
 */
package tordelor.site

data class TordelorSite(
    val id: String,
    val title: String?,
    val siteGroup: TordelorSiteGroup?,
    val rootUrl: String?,
    val homeUrl: String?
)
