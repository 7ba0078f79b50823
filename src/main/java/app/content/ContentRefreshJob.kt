package app.content

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal class ContentRefreshJob(
    private val initializer: ContentInitializer
) {
    suspend operator fun invoke() {
        initializer.tabBarState.tabClicks.asFlow()
            .buffer(0)
            .filterNotNull()
            .collectLatest { item ->
                // The active page handles the click itself when it can go back to its root
                val handledByPage = initializer.pageNavigator.activePage.value?.navigateToRoot() == true
                // With no active page, or when navigateToRoot returns false, the tab controller
                // handles the click.
                if (!handledByPage) {
                    initializer.tabController.selectTab(item.index, true)
                }
            }
    }
}
