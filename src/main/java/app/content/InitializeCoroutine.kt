/*
 * Copies the state's active pipeline index into the content tab view model's selected tab on the
 * main dispatcher.
 */
package app.content

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InitializeCoroutine(
    private val state: PipelineState,
    private val initializer: ContentInitializer,
) {

    operator fun invoke() {
        // Read before launching, so the coroutine uses the index as it was at call time.
        val position = state.activePipelineIndex
        initializer.coroutineScope.launch(Dispatchers.Main) {
            initializer.contentTabBottomNavigationViewModel.selectedTabIndex.value = position
        }
    }
}
