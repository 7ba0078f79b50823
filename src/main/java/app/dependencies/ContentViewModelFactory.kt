/*
 * Each call builds a new WebContentHttpUrlSchemeContentRequestHandler from the stored content
 * stack and URL handler. The handler is returned typed only as Any.
 */
package app.dependencies

import app.content.NavigationUrlHandler
import app.content.navigation.ContentStack
import app.webcontent.handlers.WebContentHttpUrlSchemeContentRequestHandler

class ContentViewModelFactory(
    private val contentRequestSource: ContentStack,
    private val contentRepository: NavigationUrlHandler
) : () -> Any {
    override fun invoke(): Any =
        WebContentHttpUrlSchemeContentRequestHandler(
            contentRequestSource,
            contentRepository
        )
}
