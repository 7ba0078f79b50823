/*
 * Reloads the current web content, but only when its page options exist and are marked visible.
 */
package app.content

import app.navigation.model.LayoutViewModel

class VisibleWebContentReload(private val owner: ContentPipelineController) {
    suspend operator fun invoke(navModel: LayoutViewModel)
    {
        owner.currentWebContent.value?.
        let { it.takeIf { it.webContentData.pageOptions?.isVisible == true } }?.
        reload()
    }
}
