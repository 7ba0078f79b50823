package app.network.page

import android.net.Uri
import app.preferences.AppPreferences
import okhttp3.Response
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * How the site wants a page shown, from the X-Tordelor-Page-* headers of its response: its title,
 * its module and command, the navigation group it belongs to (menuId), whether pull-to-refresh is
 * on, and whether a background refresh that finds newer content tells the user. Pages loaded from
 * the network are remembered by URL, so a page shown again from the cache keeps its options.
 */
data class PageOptions @JvmOverloads constructor(
    @JvmField val title: String?,
    @JvmField val module: String? = null,
    @JvmField val command: String? = null,
    @JvmField val menuId: String? = null,
    @JvmField val refreshEnabled: Boolean = true,
    @JvmField val notifyOnRefresh: Boolean = false,
) : Serializable {
    companion object {
        private const val PREFIX = "x-tordelor-page-"
        private val byUrl = ConcurrentHashMap<String, PageOptions>()
        @Volatile
        private var latest: PageOptions? = null

        /** Header names are matched without case (OkHttp gives them in lower case). */
        private fun Map<String, List<String>>.page(name: String): String? =
            entries.firstOrNull { it.key.equals(PREFIX + name, ignoreCase = true) }?.value?.lastOrNull()

        private fun String?.isOff() = this != null && (this == "0" || equals("false", ignoreCase = true))

        @JvmStatic
        fun fromHeaders(headers: Map<String, List<String>>): PageOptions = PageOptions(
            headers.page("title"),
            headers.page("module"),
            headers.page("command"),
            headers.page("menuid"),
            !headers.page("refresh").isOff(),
            headers.page("notifyonrefresh").let { it != null && !it.isOff() },
        )

        /** The page's options, or null when the response carries none. */
        @JvmStatic
        fun parse(headers: Map<String, List<String>>): PageOptions? =
            if (headers.keys.any { it.startsWith(PREFIX, ignoreCase = true) }) fromHeaders(headers) else null

        /** The module and command a site page's URL names (the first two path segments below the site root). */
        @JvmStatic
        fun parse(url: String?): PageOptions? {
            val path = Uri.parse(url ?: return null).pathSegments ?: return null
            val root = AppPreferences.getBaseUrl()?.let { Uri.parse(it).pathSegments }.orEmpty()
            val segments = if (path.take(root.size) == root) path.drop(root.size) else path
            return PageOptions(null, segments.getOrNull(0), segments.getOrNull(1))
        }

        /** The options of a page loaded from the network under this URL, else of the latest page. */
        @JvmStatic
        fun fromUrl(url: String?): PageOptions? = url?.let { byUrl[it] } ?: latest

        @JvmStatic
        fun saveCacheEntry(response: Response, url: String) {
            byUrl[url] = fromHeaders(response.headers.toMultimap())
        }

        fun clearCache() {
            byUrl.clear()
            latest = null
        }

        @JvmStatic
        fun storeHeaders(headers: Map<String, List<String>>) {
            latest = fromHeaders(headers)
        }
    }
}
