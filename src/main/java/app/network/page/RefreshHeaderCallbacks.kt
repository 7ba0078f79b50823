/*
 * Holds two callbacks, taking UpdatedContentMessageRequest and PageRefreshOptions respectively.
 */
package app.network.page

data class RefreshHeaderCallbacks(
    val showUpdatedContentMessage: (UpdatedContentMessageRequest) -> Unit,
    val updateContent: (PageRefreshOptions) -> Unit,
) {

}
