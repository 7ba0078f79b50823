package app.login

import app.cookies.CookieManagerCookieJarAdapter

class ClearCookiesOnSignOut
    constructor(private val onComplete: (() -> Unit)?)
{
    // onComplete runs only after the cookies are cleared, and is skipped when null.
    suspend operator fun invoke() {
        CookieManagerCookieJarAdapter.clearAllCookies()
        onComplete?.invoke()
    }
}
