/*
 * Lets callers show a ContentRequest modally through ModalContentPresenter using a plain
 * (ContentRequest) -> Unit callback.
 */
package app.dependencies

import app.content.ContentRequest
import app.content.modal.ModalContentPresenter

class ContentShowReference(
    private val presenter: ModalContentPresenter
) : (ContentRequest) -> Unit {
    override fun invoke(request: ContentRequest) = presenter.show(request)
}
