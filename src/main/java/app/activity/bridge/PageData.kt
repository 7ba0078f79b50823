package app.activity.bridge

/**
 * The current state of the content being displayed in a content pane.
 * @property url The URL of the page being displayed.
 * @property title The title of the page being displayed.
 * @property webViewNavigation The navigation implementation
 *
 * @see WebViewNavigation
 */
data class PageData(
        val url: String?,
        val title: String?,
        val webViewNavigation: WebViewNavigation,
)
