package app.cookies

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * A simple callback that resumes [continuation].
 *
 * @param continuation The continuation that will be [resumed][Continuation.resume] when [onReceiveValue] is called.
 */
internal class ClearAllCallback(private val continuation: Continuation<Unit>):
    ValueCallback<Boolean> {
    /**
     * Flushes the current cached data to persistent storage to prevent lost changes.
     * Clears [CookieManagerCookieJarAdapter.cookieCache] by:
     * 1. Clearing the [CookieItemData.items] property.
     * 2. Saving the now empty [CookieItemStore.cookieItemData].
     * Resumes [continuation].
     */
    override fun onReceiveValue(success: Boolean?) {
        // Runs whatever the success value is; the local cache is cleared even when the clear
        // reported failure.
        CookieManagerCookieJarAdapter.getCookieManager().flush()

        val c: CookieItemStore = CookieManagerCookieJarAdapter.cookieCache

        // Same monitor as addCookieItem, so an add cannot interleave with the clear and save.
        synchronized(c) {
            c.cookieItemData.items.clear()
            c.saveCookieItems()
        }

        // Resumed only after the empty data has been handed to saveCookieItems.
        continuation.resume(Unit)
    }
}
