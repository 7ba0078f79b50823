package app.content

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal class ContentRefreshJob(
    private val initializer: ContentInitializer
) {
    suspend operator fun invoke() {
        initializer.contentTabBottomNavigationViewModel.resetTabEvents.asFlow()
            .buffer(0)
            .filterNotNull()
            .collectLatest { item ->
                // A click on the selected tab takes that tab back to its root content
                initializer.multi.setActiveIndex(item.tabIndex, true, false)
            }
    }
}
