package app.network.page

/**
 * Holds a page title, which may be null.
 */
data class PageOptions(
    val title: String?,
)
