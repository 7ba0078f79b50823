/*
 * Stores the given index as the selected tab index.
 */
package app.content

class SelectedTabUpdate(private val owner: ContentPipelineController) {
    suspend operator fun invoke(index: Int)
    {
        owner.tabbedContentViewModel.selectedTabIndex.setValue(index)
    }
}
