package app.dependencies

import app.content.navigation.ContentStack

internal class ContentStackLoaderNoShow(private val dependencies: EntryPointDependenciesImpl) : (ContentStack) -> Any {
    override fun invoke(contentStack: ContentStack): Any {
        // Passes no show callback, unlike ContentStackLoader, which passes one.
        return dependencies.createContentPresenter(contentStack, null)
    }
}
