/*
 * Removal callback that flushes the cookie store and resumes the waiting coroutine, whatever
 * removal result it receives.
 */
package app.cookies

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SessionCookieRemovalCallback(private val continuation: Continuation<Unit>) :
    ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        CookieManagerCookieJarAdapter.getCookieManager().flush()
        continuation.resume(Unit)
    }
}
