package app.content

internal suspend fun contentInitializerCoroutine(
    initializer: ContentInitializer,
    request: ToolbarViewModel
) {
    // Suspends until the hello response flow completes; each emitted value goes to the collector.
    initializer.apiSequencer.helloApiResponse.collect(
        ContentInitializerCollector(
            initializer,
            request
        )
    )
}
