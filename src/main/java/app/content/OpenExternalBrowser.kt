package app.content

import app.dialogs.ExternalLinkOpener

/**
 * Opens a URL outside the app, from the current activity once there is one.
 */
class OpenExternalBrowser(
    private val provider: ActivityProvider,
    private val url: String
) {
    suspend operator fun invoke() {
        ExternalLinkOpener.openExternal(provider.getActivity(), url)
    }
}
