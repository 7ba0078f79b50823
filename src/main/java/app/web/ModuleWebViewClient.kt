/*
 * WebView client that passes a browser fragment's page events, HTTP auth challenges, GET requests
 * and link loads into the app's navigation. The fragment is held weakly, and the page, auth and
 * link callbacks first check that it is still present and added. Auth challenges are answered from
 * AuthCredentialsParser, then from stored WebView credentials, and are cancelled otherwise. GET
 * requests get a guessed MIME type, and the types UrlNavigator accepts are also handed to it; link
 * loads go to UrlNavigator.handleKgoScheme, which can claim them.
 */
package app.web

import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.Toast
import app.renvitro.RenviTroCreator
import app.navigation2.UrlNavigator
import app.network.page.AuthCredentialsParser
import app.splash.BrowserFragment
import edu.ksom.webmobile.R
import java.lang.ref.WeakReference
import java.net.URL
import java.net.URLConnection
import welbemex.tordelor.activity.ModuleActivity

open class ModuleWebViewClient(
    fragment: BrowserFragment,
    private val nativeBrowserUrl: String?
) : WebViewClient() {

    companion object {

        private val TAG = ModuleWebViewClient::class.java.simpleName

    }

    /**
     * Weak reference, so this client does not by itself keep the fragment from being garbage
     * collected.
     */
    private val pageRef: WeakReference<BrowserFragment>

    init {
        pageRef = WeakReference(fragment)
    }

    override fun onPageFinished(view: WebView, url: String) {
        val fragment = pageRef.get()
        if (fragment == null || !fragment.isAdded) {
            Log.w(TAG, "no fragment when page finished")
            return
        }

        fragment.handlePageFinished()
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        val fragment = pageRef.get()
        // With no attached fragment the challenge is cancelled.
        if (fragment == null || !fragment.isAdded) {
            handler.cancel()
            return
        }

        val url = view.url
        // Credentials from the parser take precedence over anything stored for this host and
        // realm.
        val credentials = AuthCredentialsParser.parse("", realm)
        if (credentials != null) {
            handler.proceed(credentials.username, credentials.password)

        } else {
            // Stored credentials are used only when the handler allows it; otherwise the challenge
            // is cancelled.
            if (handler.useHttpAuthUsernamePassword()) {
                var usernamePassword: Array<String>? = null
                // From API 26 stored credentials come from WebViewDatabase; older versions read
                // them through the WebView's own method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val database = WebViewDatabase.getInstance(fragment.requireContext())
                    usernamePassword = database.getHttpAuthUsernamePassword(host, realm)

                } else {
                    usernamePassword = view.getHttpAuthUsernamePassword(host, realm)
                }
                // Only a username and password pair is accepted; anything else shows a generic
                // error toast and cancels.
                if (usernamePassword != null && usernamePassword.size == 2) {
                    handler.proceed(usernamePassword[0], usernamePassword[1])

                } else {
                    Log.e(TAG, "no credentials to handle challenge!")
                    val context = fragment.activity
                    val text = fragment.getString(R.string.generic_error_description)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    handler.cancel()
                }
            } else {
                handler.cancel()
            }
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Only GET requests are inspected; every request, inspected or not, is still loaded by the
        // default implementation at the end.
        if (request.url != null && "GET" == request.method) {
            val url = request.url.toString()

            var isHierarchical = false
            try {
                val uri = Uri.parse(url)
                isHierarchical = uri.isHierarchical && uri.isAbsolute && !uri.isOpaque

            } catch (t: Throwable) {
                // ignore
            }

            var mimeType: String? = null
            if (isHierarchical) {
                var strippedUrl = url
                try {
                    val uri = Uri.parse(url)
                    val scheme = uri.scheme
                    if (scheme != null && scheme.startsWith("http")) {
                        // Drops the #fragment so that a name like page.html#top still ends in a
                        // known extension.
                        strippedUrl = uri.buildUpon().fragment(null).build().toString()
                    }

                } catch (t: Throwable) {
                    // ignore
                }

                mimeType = URLConnection.guessContentTypeFromName(strippedUrl)
                // Falls back to the path's extension, e.g. /app/main.js gives
                // application/javascript.
                if (mimeType == null) {
                    var path: String? = ""
                    try {
                        val uri = Uri.parse(url)
                        path = uri.path
                    } catch (t: Throwable) {
                    }

                    if (path == null) {
                        path = ""
                    }
                    if (path.endsWith(".html")) {
                        mimeType = "text/html"
                    } else if (path.endsWith(".css")) {
                        mimeType = "text/css"
                    } else if (path.endsWith(".js")) {
                        mimeType = "application/javascript"
                    } else if (path.endsWith(".json")) {
                        mimeType = "application/json"
                    } else if (path.endsWith(".woff")) {
                        mimeType = "font/woff"
                    } else if (path.endsWith(".ttf")) {
                        mimeType = "text/html"
                    } else if (path.endsWith(".jsp")) {
                        mimeType = "text/html"
                    }

                    // As a last resort the URL is opened to read its Content-Type, keeping only
                    // the part before any ';', so "text/html; charset=utf-8" gives "text/html";
                    // any failure leaves mimeType null.
                    if (mimeType == null) {
                        try {
                            val urlObj = URL(url)

                            var contentType = urlObj.openConnection().contentType
                            contentType = contentType.split(";")[0]
                            mimeType = contentType.trim { it <= ' ' }

                        } catch (t: Throwable) {
                            // ignore
                        }

                    }
                }
            }

            val fragment = pageRef.get()
            val activity = fragment?.activity
            // WebView calls this method off the UI thread, so handleScheme runs there too, and
            // only when the host is a ModuleActivity and isKgoScheme accepts the type.
            if (activity is ModuleActivity && UrlNavigator.isKgoScheme(mimeType)) {
                val renviTro = RenviTroCreator.create(url)
                UrlNavigator.handleScheme(activity, renviTro, mimeType)
            }
        }

        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning true tells the WebView not to load the URL, so nothing loads while the fragment is
     * detached.
     */
    override fun shouldOverrideUrlLoading(view: WebView, urlString: String?): Boolean {
        val fragment = pageRef.get()
        if (fragment == null || !fragment.isAdded) {
            return true
        }

        // create() checks its initialisation even when there is no URL
        val url = RenviTroCreator.create(urlString)

        val activity = fragment.activity
        if (url != null && activity is ModuleActivity) {
            // When isSupportedScheme is false for _renvitro_nativebrowser, a non-empty
            // nativeBrowserUrl is added as that parameter before UrlNavigator sees the URL.
            if (!url.isSupportedScheme("_renvitro_nativebrowser")) {
                if (!nativeBrowserUrl.isNullOrEmpty()) {
                    url.setParam("_renvitro_nativebrowser", nativeBrowserUrl)
                }
            }

            val handled = UrlNavigator.handleKgoScheme(activity, url)
            if (handled) {
                return true
            }
        }

        // URLs that are not handled, or that arrive outside a ModuleActivity, load normally in the
        // WebView.
        return false
    }

}
