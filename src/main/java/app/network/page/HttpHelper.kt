package app.network.page

import android.content.Context
import app.diagnostics.DeviceInformation
import app.diagnostics.NetworkInterceptor
import app.dependencies.EntryPointDependencies2
import app.dependencies.RenviTroOpenReference
import app.preferences.AppPreferences
import app.network.page.PageOptions
import app.navigation2.UrlNavigator
import app.site.SiteConfig
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import welbemex.tordelor.activity.ModuleActivity
import welbemex.tordelor.application.TordelorApplication

/**
 * The shared client for pages and API calls: HttpClientFactory's client (cache, cookies, timeouts)
 * with the PageInterceptor installed, and the requests sent through it.
 */
object HttpHelper {
    /** The 16 MiB HTTP cache, shared with the image loader. */
    @JvmField
    var cache: Cache? = null

    /**
     * Installed in the shared client; fresh pages' headers go where background refreshes put them, and
     * a login-protected redirect to the sign-in.
     */
    @JvmField
    val pageInterceptor = PageInterceptor().apply {
        headersCallback = { PageOptions.storeHeaders(it) }
        // A redirect into a login-protected page signs in on the older screens when they are shown, else in the newer ones' active tab.
        pageCallback = { login ->
            (TordelorApplication.instance?.currentActivity as? ModuleActivity)?.let { UrlNavigator.handleAuthentication(it, login) }
                ?: (TordelorApplication.instance?.components as? EntryPointDependencies2)?.let { RenviTroOpenReference(it)(login) }
        }
    }

    private var client: OkHttpClient? = null

    @JvmStatic
    @Synchronized
    fun getClient(): OkHttpClient = client ?: run {
        if (HttpClientFactory.client == null) HttpClientFactory().createLoader()
        // The interceptor follows redirects itself (login pages give 603), so OkHttp must not.
        // Each exchange is a diagnostics event (sent while logging is on).
        val diagnostics = NetworkInterceptor { DeviceInformation.create(TordelorApplication.instance, TordelorApplication.instance.prefStore) }
        HttpClientFactory.client.newBuilder().followRedirects(false).addInterceptor(pageInterceptor)
            .addNetworkInterceptor(diagnostics).build()
            .also { client = it }
    }

    /** A request for url with the site headers, or null when url is not an HTTP URL. */
    @JvmStatic
    fun createRequestBuilder(url: String?): Request.Builder? = try {
        Request.Builder().url(url!!).configureRequest()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun withHeader(url: String, name: String, value: String): Request? =
        createRequestBuilder(url)?.header(name, value)?.build()

    /** Runs the request on this thread; a failure gives null. */
    @JvmStatic
    fun execute(context: Context?, url: String?): Response? =
        createRequestBuilder(url)?.let { fetchPageWithReferer(context, it.build()) }

    @JvmStatic
    fun fetchPage(context: Context?, url: String?): Response? = execute(context, url)

    /** A login page always comes from the network. */
    @JvmStatic
    fun fetchLoginPage(context: Context?, url: String?): Response? =
        createRequestBuilder(url)?.let { fetchPageWithReferer(context, it.cacheControl(CacheControl.FORCE_NETWORK).build()) }

    @JvmStatic
    fun fetchPageWithReferer(context: Context?, request: Request?): Response? = try {
        request?.let { getClient().newCall(it).execute() }
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun fetchPageWithPreviousReferer(context: Context?, request: Request?): Response? =
        fetchPageWithReferer(context, request)

    @JvmStatic
    fun enqueue(url: String, callback: Callback) {
        createRequestBuilder(url)?.let { enqueueCall(it.build(), callback) }
    }

    @JvmStatic
    fun enqueueCall(request: Request, callback: Callback) = getClient().newCall(request).enqueue(callback)

    @JvmStatic
    fun isRemoteUrl(url: String?): Boolean = url?.toHttpUrlOrNull() != null

    /** Whether the HTTP cache holds a copy of url. */
    @JvmStatic
    fun isCached(url: String?): Boolean = cache?.urls()?.asSequence()?.any { it == url } == true
}

fun httpClient(): OkHttpClient = HttpHelper.getClient()

/** The headers the site expects on every page and API request. */
fun Request.Builder.configureRequest(): Request.Builder = apply {
    SiteConfig.baseUrl?.let { header("X-Tordelor-BaseURL", it) }
    SiteConfig.loginHash?.let { header("X-Tordelor-Device", it) }
    header("User-Agent", AppPreferences.getUserAgent())
    header("X-Tordelor-Navigation-Version", "3")
    header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
}

fun enqueueForceNetwork(request: Request, callback: Callback) =
    httpClient().newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).enqueue(callback)
