/*
 * Clears every stored cookie except those found for one URL, then resumes the waiting coroutine
 * when finished.
 */
package app.cookies

import okhttp3.HttpUrl
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CheckUrlCookiesAction(private val url: HttpUrl, private val continuation: Continuation<Unit>) : () -> Unit {

    override fun invoke() {
        synchronized(CookieManagerCookieJarAdapter) {
            CookieManagerCookieJarAdapter.clearAllCookiesExcept(
                urlsToCheck = hashSetOf(url),
                predicateCookiesToKeep = KeepAllCookiesPredicate
            ) {
                // Runs after the lock is released.
                continuation.resume(Unit)
            }
        }
    }
}
