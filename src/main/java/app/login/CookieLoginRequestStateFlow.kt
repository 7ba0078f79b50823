/*
 * Turns each login API response from the upstream flow into a not-busy login request state, so a
 * finished response clears the busy flag.
 */
package app.login

import api.sequencer.LoginApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CookieLoginRequestStateFlow(private val upstream: Flow<LoginApiResponse>)
    : Flow<LoginRequestState>
{
    override suspend fun collect(collector: FlowCollector<LoginRequestState>) {
        upstream.collect(CookieLoginRequestStateCollector(collector))
    }

    class CookieLoginRequestStateCollector(private val collector: FlowCollector<LoginRequestState>)
        : FlowCollector<LoginApiResponse>
    {
        override suspend fun emit(value: LoginApiResponse) {
            // The response content is ignored; only its arrival matters here.
            collector.emit(LoginRequestState(false))
        }
    }
}
