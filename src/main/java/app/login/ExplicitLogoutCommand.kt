/*
 * Signs the user out of several authorities concurrently and picks the URL to open afterwards.
 * Each authority's logout URL is read from LoginTokenHandler's global preferences, which must be
 * initialized first, and is requested through HttpHelper. A successful response is parsed, handed
 * to LoginTokenHandler, and its return URL stored in a shared map, while failures are only logged.
 * Once all requests finish, the last listed authority with a return URL wins, else the default
 * URL, and a ModuleActivity is navigated there.
 */
package app.login

import android.app.Activity
import android.util.Log
import app.renvitro.RenviTroCreator
import app.renvitro.MutableRenviTro
import app.navigation2.UrlNavigator
import app.network.page.HttpHelper
import api.sequencer.LoginApiResponse
import app.preferences.AppPreferences
import app.utils.checkLastUsedUrlCookies
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import welbemex.tordelor.activity.ModuleActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ExplicitLogoutCommand {

    /**
     * Swallows every error so one failing authority cannot cancel the sibling async jobs in
     * signOut's coroutineScope.
     */
    private suspend fun signOutAndAddReturnUrlToMap(authority: String, urlMap: MutableMap<String, String>) {
        try {
            val url = sendLogoutRequest(authority)
            if (url != null) {
                urlMap[authority] = url
            }
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Error signing out from authority $authority", t)
        }
    }

    internal fun getLogoutApiUrl(kgoAuthority: String): String? {
        val tokenHandler = LoginTokenHandler
        if (!tokenHandler.initialized) {
            // Thrown inside sendLogoutRequest's suspendCoroutine block, this surfaces as that
            // call's exception and is then logged per authority.
            throw Exception("Call init() first to initialize this object with dependencies")
        }
        val logoutUrl = tokenHandler.getGlobalPreferences()
            .getString(tokenHandler.logoutTokenKey(kgoAuthority), null)
        return logoutUrl?.let { RenviTroCreator.create(it) }?.module
    }

    /**
     * Bridges HttpHelper's callback API into a suspend call; LogoutResponseCallback resumes the
     * continuation, or it fails at once when no logout URL is stored.
     */
    private suspend fun sendLogoutRequest(authority: String): String? = suspendCoroutine { k ->
        val url = getLogoutApiUrl(authority)
        if (url != null) {
            HttpHelper.enqueue(url, LogoutResponseCallback(k, this))
        } else {
            k.resumeWithException(Exception("Error getting logout API URL for authority $authority"))
        }
    }

    suspend fun signOut(activity: Activity, authorities: List<String>) {
        if (activity is ModuleActivity) {
            // activity is smart-cast here, so this calls the ModuleActivity overload, which also
            // navigates.
            signOut(activity, authorities)
        } else {
            signOut(authorities)
        }
    }

    suspend fun signOut(authorities: List<String>): MutableRenviTro? {
        val urlMap = mutableMapOf<String, String>()
        return coroutineScope {
            authorities.map {
                async { signOutAndAddReturnUrlToMap(it, urlMap) }
            }.awaitAll()

            // The last authority that returned a URL takes precedence
            var url = authorities.reversed().firstOrNull {
                urlMap.containsKey(it)
            }?.let {
                urlMap[it]
            }
            if (url == null) {
                checkLastUsedUrlCookies()
            }
            if (url == null) {
                url = AppPreferences.defaultUrl()
            }

            RenviTroCreator.create(url)
        }
    }

    suspend fun signOut(
        activity: ModuleActivity,
        authorities: List<String>
    ) {
        signOut(authorities)?.let { UrlNavigator.handleUrl(activity, it) }
    }

    class LogoutResponseCallback(
        private val continuation: Continuation<String?>,
        private val owner: ExplicitLogoutCommand
    ) : Callback {

        override fun onResponse(call: Call, response: Response) {
            // The body is read inside use so the response is closed on every path; a non-2xx
            // status counts as no body.
            val body: String? = response.use {
                if (response.isSuccessful) {
                    response.body?.string()
                } else {
                    null
                }
            }

            if (body != null) {
                // Keeps a continuation from being resumed twice: an exception raised after the
                // completion block has already resumed is dropped.
                var resumed = false
                try {
                    val loginApiResponse = LoginApiResponse.parse(body)
                    LoginTokenHandler.onLoginApiResponse(loginApiResponse) {
                        resumed = true
                        continuation.resume(loginApiResponse.returnUrl)
                    }
                } catch (e: Exception) {
                    if (!resumed) {
                        continuation.resumeWithException(e)
                    }
                }
            } else {
                continuation.resumeWithException(Exception("No response body"))
            }
        }

        override fun onFailure(call: Call, t: IOException) {
            continuation.resumeWithException(t)
        }
    }

    companion object {
        private const val LOG_TAG = "ExplicitLogoutCommand"
    }
}
