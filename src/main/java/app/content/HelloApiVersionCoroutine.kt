/*
 * Accepts every hello response when no Switch is given; otherwise accepts only when its appUrl
 * equals the Switch's baseUrl.
 */
package app.content

import api.sequencer.HelloApiResponse
import app.network.page.Switch

internal class HelloApiVersionCoroutine(private val versionCheck: Switch?) {
    operator fun invoke(response: HelloApiResponse): Boolean {
        return if (versionCheck == null) {
            true
        } else {
            response.appUrl == versionCheck.baseUrl
        }
    }
}
