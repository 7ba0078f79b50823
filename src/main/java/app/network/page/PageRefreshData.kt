/*
 * Page content string plus its base URL, content type and encoding.
 */
package app.network.page

data class PageRefreshData(
    val baseUrl: String,
    val data: String,
    val contentType: String,
    val encoding: String,
)
