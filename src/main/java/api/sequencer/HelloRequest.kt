package api.sequencer

import kotlinx.coroutines.CompletableDeferred

/**
 * Queued hello request for uri. Its nullable String result arrives through completableDeferred.
 */
data class HelloRequest(
    val uri: String,
    override val completableDeferred: CompletableDeferred<String?>
) : QueueRequest
