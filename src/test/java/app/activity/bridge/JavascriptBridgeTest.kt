/*
 * Checks that a form sent through JavascriptBridge.customSubmit hands its navigation parent to the
 * next intercepted POST exactly once. The bridge and TordelorWebViewClient share one
 * NavigationUrlHandler. customSubmit stores the parent there, and the client's
 * shouldInterceptRequest reports it through its last callback. After that the handler's
 * navigationParent is null.
 */
package app.activity.bridge

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.content.NavigationUrlHandler
import app.web.JavascriptBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JavascriptBridgeTest {

    @Test
    fun customSubmitFeedsTheNextPostOnce() {
        val helper = NavigationUrlHandler()
        val parents = mutableListOf<String>()
        // The bridge and request callbacks fail the test if called, so only the navigation-parent
        // callback may fire on this path.
        val client = TordelorWebViewClient(helper, { error("no bridge") }, { error("no request") }, { parents += it })
        val post = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1:9/form")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "POST"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val webView = WebView(RuntimeEnvironment.getApplication())

        JavascriptBridge(helper).customSubmit("http://127.0.0.1:9/form",
            """{"_renvitro_navigationparent":"news"}""", "POST", "application/x-www-form-urlencoded")
        client.shouldInterceptRequest(webView, post)
        // The same POST a second time must add nothing, since the first one took the stored
        // parent.
        client.shouldInterceptRequest(webView, post)

        assertEquals(listOf("news"), parents)
        assertNull(helper.navigationParent)
    }
}
