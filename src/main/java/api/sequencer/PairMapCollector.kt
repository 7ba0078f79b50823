package api.sequencer

import api.sequencer.ApiSequencer.LoginJsonWithOverriddenReturnUrl
import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import kotlinx.coroutines.flow.FlowCollector

class PairMapCollector(
    private val downstream: FlowCollector<LoginJsonWithOverriddenReturnUrl?>,
    private val sequencer: ApiSequencer
) :
    FlowCollector<LoginUrlWithOptionalOverriddenReturnUrl> {
    /**
     * Emits null when fetchBody returns no body, so each login request still yields exactly one
     * downstream item. The override URL is passed on unchanged.
     */
    override suspend fun emit(request: LoginUrlWithOptionalOverriddenReturnUrl) =
        downstream.emit(
            sequencer.apiRequestRunner.fetchBody(request.loginUrl)?.let { body ->
                LoginJsonWithOverriddenReturnUrl(
                    body,
                    request.overriddenReturnUrl
                )
            }
        )
}
