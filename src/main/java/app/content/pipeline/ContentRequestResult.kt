/*
 * Lists the outcomes a handler can report; only AddToContentStack makes the intake publish the
 * request to its shared flow.
 */
package app.content.pipeline

import app.content.ContentRequest

sealed class ContentRequestResult {
    object Ignored : ContentRequestResult()
    object Consumed : ContentRequestResult()
    data class NotHandled(val contentRequest: ContentRequest, val reason: String? = null) : ContentRequestResult()
    data class AddToContentStack(val contentRequest: ContentRequest, val isLinkClick: Boolean) : ContentRequestResult()
}
