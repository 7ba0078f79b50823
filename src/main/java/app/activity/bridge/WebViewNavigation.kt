package app.activity.bridge

/**
 * Back, forward and reload for the page shown in a content pane, as the browser controls use them.
 *
 * @see WebViewNavigator
 */
interface WebViewNavigation {
    /** False when there is no page to navigate; the controls are then disabled. */
    val isEnabled: Boolean
    fun goBack()
    fun goForward()
    fun canGoBack(): Boolean
    fun canGoForward(): Boolean
    fun reload()
}

/**
 * The navigation used while no page is loaded: disabled, and every action does nothing.
 */
object DefaultWebViewNavigation : WebViewNavigation {
    override val isEnabled = false
    override fun goBack() {}
    override fun goForward() {}
    override fun canGoBack() = false
    override fun canGoForward() = false
    override fun reload() {}
}
