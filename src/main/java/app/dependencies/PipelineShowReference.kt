/*
 * Shows a ContentRequest through ModalContentPresenter, doing the same as ContentShowReference.
 */
package app.dependencies

import app.content.ContentRequest
import app.content.modal.ModalContentPresenter

class PipelineShowReference(
    private val presenter: ModalContentPresenter
) : (ContentRequest) -> Unit {
    override fun invoke(x: ContentRequest) = presenter.show(x)
}
