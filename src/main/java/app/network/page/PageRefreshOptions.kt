/*
 * Pairs PageOptions with refreshed content, the argument updateContent callbacks receive.
 */
package app.network.page

data class PageRefreshOptions(
    val pageOptions: PageOptions,
    val pageRefreshData: PageRefreshData,
)
