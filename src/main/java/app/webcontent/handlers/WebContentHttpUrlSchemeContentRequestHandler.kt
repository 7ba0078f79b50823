package app.webcontent.handlers

import app.content.ContentRequest
import app.content.NavigationUrlHandler
import app.content.navigation.ContentStack
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.hasScheme
import app.utils.requireCanHandle

/**
 * Handles non-custom `http[s]` scheme requests by adding them to the content stack.
 */
class WebContentHttpUrlSchemeContentRequestHandler(
    private val contentStack: ContentStack,
    private val javaScriptPostInterceptHelper: NavigationUrlHandler,
) : ContentRequestHandler {

    companion object {
        val NAME = "WebContentHttpUrlSchemeContentRequestHandler".take(23)
    }

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        return hasScheme(contentRequest, "http", "https") && !contentRequest.renviTro.isCustom
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        requireCanHandle(contentRequest)
        val renviTro = contentRequest.renviTro

        // isPostRequest must be computed before isGetRequest is reset; swapping the two lines
        // would make the flag never count.
        with(javaScriptPostInterceptHelper) {
            // A set isGetRequest flag or a request for the same url makes this a post request;
            // the flag is then cleared.
            isPostRequest = isGetRequest || renviTro.module == url
            isGetRequest = false
        }

        // Without a current update or current request, this is false and the request is added to
        // the stack.
        return if (contentStack.getCurrentUpdate()?.currentContentRequest?.allowsInAppLoad() == true &&
            contentRequest.allowsInAppLoad()
        ) {
            ContentRequestResult.Ignored
        } else {
            // The post flag is read back from the helper after it was updated above.
            ContentRequestResult.AddToContentStack(contentRequest, javaScriptPostInterceptHelper.isPostRequest)
        }
    }

    /**
     * Any value of _renvitro_externalbrowser other than "1" still allows in-app loading, as long as
     * the URL is visible.
     */
    private fun ContentRequest.allowsInAppLoad(): Boolean {
        return renviTro.isVisible && renviTro.getStringValue("_renvitro_externalbrowser") != "1"
    }
}
