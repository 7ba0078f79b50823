/*
 * Forwards tab selections from the bottom navigation view model to the active index.
 */
package app.content

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull

internal class InitialSelectionJob(
    private val initializer: ContentInitializer
) {
    suspend operator fun invoke(): Unit = initializer.run {
        // The first non-null value, normally the one held at start, is dropped, and repeated
        // indexes are skipped.
        contentTabBottomNavigationViewModel.selectedTabIndex.asFlow()
            .filterNotNull()
            .drop(1)
            .distinctUntilChanged()
            .collectLatest { index ->
                multi.updateActiveIndex(index)
            }
    }
}
