package app.extensions

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withTimeout

/**
 * Collects this flow with [action], waiting at most [timeoutMillis] for the first value.
 * If the first value doesn't arrive in time, [onTimeout] is invoked instead.
 */
suspend fun <T> Flow<T>.collectWithTimeoutOnFirst(
    timeoutMillis: Long,
    onTimeout: suspend () -> Unit,
    action: suspend (T) -> Unit
) {
    try {
        // The timeout also covers running [action] on the first value, so a slow action triggers
        // [onTimeout].
        withTimeout(timeoutMillis) {
            take(1).collect(action)
        }
    } catch (e: TimeoutCancellationException) {
        onTimeout()
        return
    }
    // This collects the flow again, so a cold upstream runs a second time.
    drop(1).collect(action)
}
