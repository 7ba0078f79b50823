/*
 * Runs CookieManagerCookieJarAdapter.clearAllCookies, then invokes onComplete when one is given.
 */
package app.cookies

suspend fun clearAllContinuation(onComplete: (() -> Unit)?) {
    CookieManagerCookieJarAdapter.clearAllCookies()

    onComplete?.invoke()
}
