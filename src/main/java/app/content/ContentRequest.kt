package app.content

import app.renvitro.MutableRenviTro
import app.network.page.HttpRequestParams
import app.webbridge.handlers.JavaScriptCallbackListener

/**
 * Represents a request for content
 */
data class ContentRequest(
    val renviTro: MutableRenviTro,
    val requestParams: HttpRequestParams,
    val contentStackManipulation: ScopeFilter = ScopeFilter.Default,
    val javaScriptWebBridge: JavaScriptCallbackListener? = null,
    val referringContentRequest: ContentRequest? = null
)
