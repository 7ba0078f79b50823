package app.login

import app.core.syncLastUsedUrl

class ClearCookiesOnSignOut
    constructor(private val onComplete: (() -> Unit)?)
{
    // onComplete runs only after the sync finishes, and is skipped when null.
    suspend operator fun invoke() {
        syncLastUsedUrl()
        onComplete?.invoke()
    }
}
