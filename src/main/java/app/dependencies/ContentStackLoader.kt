package app.dependencies

import app.content.navigation.ContentStack

internal class ContentStackLoader(private val dependencies: EntryPointDependenciesImpl) : (ContentStack) -> Any {
    override fun invoke(contentStack: ContentStack): Any {
        // Requests this presenter wants shown are routed to primaryContent's modal presenter.
        return dependencies.createContentPresenter(contentStack, ContentShowReference2(dependencies.primaryContent))
    }
}
