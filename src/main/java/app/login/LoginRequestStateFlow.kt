/*
 * Maps every login URL emitted upstream into a busy login request state, marking that
 * authentication has started, the counterpart of CookieLoginRequestStateFlow, which emits the
 * not-busy state.
 */
package app.login

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoginRequestStateFlow
    constructor(private val upstream: Flow<LoginUrlWithOptionalOverriddenReturnUrl>)
        : Flow<LoginRequestState>
{
    override suspend fun collect(collector: FlowCollector<LoginRequestState>) {
        upstream.collect(BusyStateCollector(collector))
    }

    class BusyStateCollector(private val collector: FlowCollector<LoginRequestState>)
        : FlowCollector<LoginUrlWithOptionalOverriddenReturnUrl>
    {
        override suspend fun emit(value: LoginUrlWithOptionalOverriddenReturnUrl) {
            // The URL and its overridden return URL are not used; only the emission matters.
            collector.emit(LoginRequestState(true))
        }
    }
}
