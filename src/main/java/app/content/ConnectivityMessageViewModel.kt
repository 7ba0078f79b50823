/*
 * Derives a connectivity Boolean for the connectivity_snackbar layout from a NetworkStatus flow,
 * reporting nothing until a Connected status arrives, and holds the offline message text plus a
 * shared flow for refresh requests.
 */
package app.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import app.navigation.model.LayoutViewModel
import app.utils.resources.ResourceProvider
import edu.ksom.webmobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile
import network.NetworkStatus

class ConnectedFlowMapper(
    private val upstream: Flow<NetworkStatus>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ConnectedCollector(collector))
    }

    class ConnectedCollector(
        private val collector: FlowCollector<Boolean>,
    ) : FlowCollector<NetworkStatus> {
        override suspend fun emit(value: NetworkStatus) {
            // Any status other than Disconnected maps to true, not only Connected.
            collector.emit(value !is NetworkStatus.Disconnected)
        }
    }
}

class ConnectivityMessageViewModel(
    val networkStatus: Flow<NetworkStatus>,
    resourceProvider: ResourceProvider,
    val coroutineScope: CoroutineScope,
) : LayoutViewModel(R.layout.connectivity_snackbar) {

    val isConnectedState: MutableLiveData<Boolean> = MutableLiveData(false)

    val connectedLiveData: LiveData<Boolean> = liveData {
        // Wait until the first connected status before reporting connectivity.
        networkStatus.takeWhile { it !is NetworkStatus.Connected }.collect()
        // emitSource starts a fresh collection of networkStatus, so statuses consumed while
        // waiting are seen again only if the flow replays them.
        emitSource(
            ConnectedFlowMapper(upstream = networkStatus).asLiveData()
        )
    }

    val offlineMessage: String = resourceProvider.getString(R.string.showing_offline_content)

    /**
     * Having no replay or buffer, emit suspends until current subscribers take the value and drops
     * it when none exist.
     */
    val refreshChannel: MutableSharedFlow<Unit> = MutableSharedFlow()

}
