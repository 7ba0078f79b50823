/*
 * Runs every login URL request from the upstream flow through PairMapCollector; fetches happen one
 * at a time, since each emit suspends until the fetch and the downstream handling finish.
 */
package api.sequencer

import api.sequencer.ApiSequencer.LoginResponseJsonWithOptionalOverriddenReturnUrl
import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PairMapFlow(
    private val upstream: Flow<LoginUrlWithOptionalOverriddenReturnUrl>,
    private val sequencer: ApiSequencer
) :
    Flow<LoginResponseJsonWithOptionalOverriddenReturnUrl?> {
    override suspend fun collect(collector: FlowCollector<LoginResponseJsonWithOptionalOverriddenReturnUrl?>) =
        upstream.collect(PairMapCollector(collector, sequencer))
}
