package app.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import app.preferences.AppPreferences
import app.renvitro.LinkInfo
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The site's sign-in protocol, carried in _kgologin_* URL parameters. A sign-in request names the
 * authority and action (_kgologin_authority, _kgologin_action) and where to come back to
 * (_kgologin_from_url, _kgologin_referer_url, URL-encoded); the site's answer adds _kgologin_status
 * (1 = success), _kgologin_success_url / _kgologin_failure_url and _kgologin_return_api.
 */
object KgoLoginUtils {
    private const val PREFIX = "_kgologin_"

    @JvmStatic
    fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun LinkInfo.has(key: String) = !getStringValue(key).isNullOrEmpty()

    /** A URL parameter as it was before it was URL-encoded onto the link. */
    @JvmStatic
    fun getParameter(url: LinkInfo, key: String): String? =
        url.getStringValue(key)?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }

    @JvmStatic
    fun getParamValue(url: LinkInfo, key: String): String? = getParameter(url, key)

    /** Any sign-in parameter at all. */
    @JvmStatic
    fun isLoginUrl(url: LinkInfo?): Boolean = url != null && url.headers.keys.any { it.startsWith(PREFIX) }

    /** The site's answer to a sign-in. */
    @JvmStatic
    fun isLoginResult(url: LinkInfo?): Boolean = url != null && url.has("_kgologin_status")

    /** Asks for a sign-in (or sign-out): an action, and no answer yet. */
    @JvmStatic
    fun isLoginRequest(url: LinkInfo?): Boolean = url != null && url.has("_kgologin_action") && !isLoginResult(url)

    @JvmStatic
    fun isLoginAction(url: LinkInfo?): Boolean = isLoginRequest(url)

    @JvmStatic
    fun isLoginRequired(url: LinkInfo?): Boolean = isLoginRequest(url)

    @JvmStatic
    fun hasLoginAuthority(url: LinkInfo?): Boolean = url != null && url.has("_kgologin_authority")

    /** A sign-in page on the site's own server is shown in the app; any other opens in a browser tab. */
    @JvmStatic
    fun isInternalLogin(url: LinkInfo): Boolean = !url.isVisible

    @JvmStatic
    fun requiresLogin(url: LinkInfo): Boolean = isInternalLogin(url)

    /** A sign-in for an authority, which a login token kept on this device may answer. */
    @JvmStatic
    fun isTokenLogin(url: LinkInfo): Boolean = isLoginRequest(url) && hasLoginAuthority(url)

    /** The URL is the site's successful answer. */
    @JvmStatic
    fun isAuthenticated(url: LinkInfo?): Boolean = url?.getStringValue("_kgologin_status") == "1"

    /** The page waiting for the sign-in is a page, not another sign-in. */
    @JvmStatic
    fun isLoggedIn(url: LinkInfo?): Boolean = url != null && !isLoginUrl(url)

    /** The sign-in page to open, with the page to come back to (URL-encoded) when one is given. */
    @JvmStatic
    fun createLoginUrl(context: Context?, loginUrl: LinkInfo, refererUrl: String?): String =
        if (refererUrl == null || loginUrl.has("_kgologin_referer_url")) loginUrl.name
        else Uri.parse(loginUrl.name).buildUpon().appendQueryParameter("_kgologin_referer_url", urlEncode(refererUrl)).toString()

    @JvmStatic
    fun buildLoginUrl(context: Context?, loginUrl: LinkInfo): String = createLoginUrl(context, loginUrl, null)

    @JvmStatic
    fun createLoginExtra(context: Context?, loginUrl: LinkInfo): String = createLoginUrl(context, loginUrl, null)

    @JvmStatic
    fun getLoginUrl(context: Context?, loginUrl: LinkInfo?): String? = loginUrl?.name

    /** Where to come back to after the sign-in: the page it was asked from, else the site's root. */
    @JvmStatic
    fun buildRefererUrl(context: Context?, loginUrl: LinkInfo): String? =
        (getParameter(loginUrl, "_kgologin_from_url") ?: AppPreferences.getBaseUrl())?.let(::urlEncode)

    /** The sign-in parameters of a URL, decoded. */
    @JvmStatic
    fun parseLoginResult(url: String?): Bundle = Bundle().apply {
        val uri = Uri.parse(url ?: return@apply)
        if (uri.isHierarchical) {
            for (key in uri.queryParameterNames) {
                if (key.startsWith(PREFIX)) putString(key, uri.getQueryParameter(key))
            }
        }
    }

    @JvmStatic
    fun parseLoginBundle(url: String?): Bundle = parseLoginResult(url)

    @JvmStatic
    fun buildLoginExtras(url: String?): Bundle = parseLoginResult(url)

    @JvmStatic
    fun isSuccess(result: Bundle): Boolean = result.getString("_kgologin_status") == "1"

    @JvmStatic
    fun isLoginSuccessful(result: Bundle): Boolean = isSuccess(result)

    @JvmStatic
    fun getExtra(result: Bundle, key: String): String? = result.getString(key)

    @JvmStatic
    fun getUrlParam(result: Bundle, key: String): String? = getExtra(result, key)

    /** Forgets what is kept for this authority (the biometric sign-in opt-in and its token). */
    @JvmStatic
    fun clearAuthority(prefs: SharedPreferences, authority: String?) {
        if (authority.isNullOrEmpty()) return
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith(authority) || it.startsWith("EncryptServiceV23$authority") }.forEach { editor.remove(it) }
        editor.apply()
    }
}
