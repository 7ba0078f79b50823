/*
 * Fetches the body at each request's login URL and pairs it with that request's overridden return
 * URL for the downstream collector.
 */
package api.sequencer

import api.sequencer.ApiSequencer.LoginResponseJsonWithOptionalOverriddenReturnUrl
import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import kotlinx.coroutines.flow.FlowCollector

class PairMapCollector(
    private val downstream: FlowCollector<LoginResponseJsonWithOptionalOverriddenReturnUrl?>,
    private val sequencer: ApiSequencer
) :
    FlowCollector<LoginUrlWithOptionalOverriddenReturnUrl> {
    override suspend fun emit(request: LoginUrlWithOptionalOverriddenReturnUrl) =
        downstream.emit(
            sequencer.apiRequestRunner.fetchBody(request.loginUrl)?.let { body ->
                LoginResponseJsonWithOptionalOverriddenReturnUrl(
                    body,
                    request.overriddenReturnUrl
                )
            }
        )
}
