/*
 * Opens a URL in an external browser by launching OpenExternalBrowser in the provider's scope, and
 * invoke does not wait for it to finish.
 */
package app.dependencies

import app.content.ActivityProvider
import app.content.OpenExternalBrowser
import kotlinx.coroutines.launch

class UrlOpenReference(private val provider: ActivityProvider) : (String) -> Unit {
    override fun invoke(url: String) {
        provider.scope.launch { OpenExternalBrowser(provider, url)() }
    }
}
