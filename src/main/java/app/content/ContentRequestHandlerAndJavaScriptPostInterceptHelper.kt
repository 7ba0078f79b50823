/*
 * Bundles a content request handler and a navigation URL handler into one value object.
 */
package app.content

import g.a.i.requesthandler.ContentRequestHandler

data class ContentRequestHandlerAndJavaScriptPostInterceptHelper(
    val contentRequestHandler: ContentRequestHandler,
    val javaScriptPostInterceptHelper: NavigationUrlHandler
)
