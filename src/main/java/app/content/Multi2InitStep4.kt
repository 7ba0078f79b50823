package app.content

class Multi2InitStep4(private val owner: ContentPipelineController) {
    suspend operator fun invoke()
    {
        // Does nothing when no web content is currently set.
        owner.currentWebContent.value?.reload()
    }
}
