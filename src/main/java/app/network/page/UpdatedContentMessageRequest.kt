/*
 * Argument to RefreshHeaderCallbacks.showUpdatedContentMessage, carrying only a base URL.
 */
package app.network.page

data class UpdatedContentMessageRequest(
    val baseUrl: String,
)
