/*
 * Waits for the first value of switchState and dismisses the modal dialog once; take(1) ends the
 * collection after that value.
 */
package app.content

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.take

internal class InitializeContentJob(
    private val initializer: ContentInitializer
) {
    suspend operator fun invoke() {
        initializer.run {
            siteRequestRepository.switchState
                .take(1)
                .collectLatest {
                    modalContentPresenter.dismissDialog()
                }
        }
    }
}
