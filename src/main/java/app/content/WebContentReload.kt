/*
 * Reloads current web content, if any, with no visibility check.
 */
package app.content

class WebContentReload(private val owner: ContentPipelineController) {
    suspend operator fun invoke()
    {
        owner.currentWebContent.value?.reload()
    }
}
