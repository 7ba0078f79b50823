/*
 * Publishes plugin results to collectors of resultFlow, and sendResultAsync emits from a coroutine
 * in the given scope. The flow has no replay or buffer, so results sent while nothing collects are
 * dropped.
 */
package app.nav2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Publishes plugin results through a shared flow
 */
class PluginResultService(private val coroutineScope: CoroutineScope) {
    private val resultChannel = MutableSharedFlow<PluginResult>()
    val resultFlow: SharedFlow<PluginResult> = resultChannel.asSharedFlow()

    fun sendResultAsync(result: PluginResult) {
        coroutineScope.launch {
            resultChannel.emit(result)
        }
    }
}
