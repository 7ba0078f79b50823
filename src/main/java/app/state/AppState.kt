package app.state

import app.network.page.PageOptions

/** What the older screens keep beyond their activity; reset when the app moves on to the content activity. */
object AppState {
    /** Forgets the page options of the pages the older screens loaded. */
    @JvmStatic
    fun reset() = PageOptions.clearCache()
}
