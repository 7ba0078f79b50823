/*
 * Wraps CommunicateTokenProvider.getToken as a suspend () -> Any? for callers.
 */
package app.dependencies

import app.notify.CommunicateTokenProvider

class TokenReference(private val provider: CommunicateTokenProvider) :
    suspend () -> Any? {
    override suspend operator fun invoke() = provider.getToken()
}
