package app.content

/**
 * The requests removed from and added to the active content.
 */
data class ActiveContentChange(
    val removedRequests: Collection<ContentRequest>,
    val addedRequests: Collection<ContentRequest>
)
