/*
 * Wraps a modal content presenter as a plain function, so any caller holding a content request can
 * ask it to show that request.
 */
package app.dependencies

import app.content.ContentRequest
import app.content.modal.ModalContentPresenter

internal class ContentShowReference2(private val modalContentPresenter: ModalContentPresenter) : (ContentRequest) -> Unit {
    override fun invoke(contentRequest: ContentRequest) {
        modalContentPresenter.show(contentRequest)
    }
}
