/*
 * An immutable snapshot of one content-stack change: its kind, the resulting request, the removed
 * requests and the full stack.
 */
package app.content.navigation

import app.content.ContentRequest

data class ContentStackUpdate(
    val type: Type,
    val currentContentRequest: ContentRequest,
    val removedContentRequests: Collection<ContentRequest>,
    val currentStack: List<ContentRequest>
) {
    enum class Type {
        PUSH_OR_REPLACE,
        POP
    }
}
