package app.network.page

import app.network.page.PageOptions

/**
 * PageOptions here is this package's type.
 */
data class RefreshHeaderOptions(
    val pageOptions: PageOptions,
    val refreshHeader: String?,
    val responseData: List<String>,
)
