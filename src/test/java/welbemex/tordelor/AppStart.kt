package welbemex.tordelor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import siteserver.SiteServer
import welbemex.tordelor.activity.ModuleActivity
import java.io.File
import java.nio.file.Path

/**
 * Starts the app as its launcher does, under Robolectric, against the stand-in site server on the
 * port of the app's TordelorURL setting, and follows it until a web view shows a page of the site (or the
 * time runs out).
 */
object AppStart {
    class Screen(val activity: Activity, val webView: WebView?, val url: String?, val html: String?) {
        /** The texts of the screen's own views (title, menus, snackbar), laid out or not. */
        val texts: List<String> = texts(activity.window.decorView)

        override fun toString() =
            "STARTED ${activity.javaClass.name} app=${activity.application.javaClass.name}\n" +
                "views: ${texts.joinToString(" | ")}\n" +
                "url=$url text='${html?.replace(Regex("<[^>]*>"), " ")?.replace(Regex("\\s+"), " ")?.trim()}'"
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the app against [site], [before] once the server is up; the server stops when [use] returns. */
    fun <T> run(site: Path, seconds: Int = 30, before: () -> Unit = {}, use: (Screen, SiteServer) -> T): T {
        // The server listens where the app's TordelorURL setting points (the manifest's meta-data, from
        // res/values/config.xml). It starts first: the application asks it for the hello as it starts,
        // and the start class loads the application lazily.
        val setting = Regex("name=\"tordelor_url\"[^>]*>([^<]*)<").find(File("src/main/res/values/config.xml").readText())!!
            .groupValues[1]
        val server = SiteServer.start(site, Uri.parse(setting).port)
        try {
            before()
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            return use(showing(Robolectric.buildActivity(ModuleActivity::class.java, launch).setup().get(), seconds), server)
        } finally {
            server.stop()
        }
    }

    /**
     * Lets the app run from [start], into each activity that it starts, until a shown web view has
     * loaded a page whose URL [wanted] accepts; a screen without a page when the time runs out.
     */
    fun showing(start: Activity, seconds: Int = 30, wanted: (String) -> Boolean = { true }): Screen {
        var activity = start
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
                continue
            }
            val webView = findWebView(activity.window.decorView)
            val loaded = webView?.let { shadowOf(it).lastLoadDataWithBaseURL }
            if (loaded?.data != null && wanted(loaded.baseUrl)) {
                return Screen(activity, webView, loaded.baseUrl, loaded.data)
            }
            Thread.sleep(50)
        }
        return Screen(activity, findWebView(activity.window.decorView), null, null)
    }

    /** Lets the main looper run until [done] holds (it may act on each round) or the time runs out. */
    fun idleUntil(seconds: Int = 30, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Taps a link to [url] in the shown page (its web view asks its client) and waits for that page (or for [wanted]). */
    fun tap(screen: Screen, url: String, wanted: String = url): Screen {
        val webView = screen.webView!!
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
        return showing(screen.activity) { it.startsWith(wanted) }
    }

    fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view.takeIf { it.isShown }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
