package app.network.page

import app.utils.web.page.PageOptions

/**
 * PageOptions here is the app.utils.web.page type, not this package's.
 */
data class RefreshHeaderOptions(
    val pageOptions: PageOptions,
    val refreshHeader: String?,
    val responseData: List<String>,
)
