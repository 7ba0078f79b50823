/*
 * Checks that NetworkMonitor derives its status from the ConnectivityManager network callback it
 * registers. Each new status is published to changes listeners and as an Observable property
 * change. The file also checks that TordelorApplication.isOnline follows the active network's
 * connected state.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.databinding.Observable
import network.NetworkStatus.Connected
import network.NetworkStatus.Disconnected
import network.NetworkStatus.Disconnected.DisconnectReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import welbemex.tordelor.application.TordelorApplication

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @Test
    fun statusFollowsWhatTheSystemReportsAndIsPublishedToSubscribers() {
        // The callbacks registered before the monitor exists are recorded, so single() finds the
        // one the monitor adds, and fails if it adds none or several.
        val before = connectivity.networkCallbacks.toSet()
        val monitor = NetworkMonitor(app)
        val callback = (connectivity.networkCallbacks - before).single()
        val published = mutableListOf<NetworkStatus>()
        // Each listener call also checks that status already holds the published value.
        monitor.changes.addListener { published += it; assertEquals(it, monitor.status) }
        var propertyChanges = 0
        monitor.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) { propertyChanges++ }
        })

        // Ids 1 and 2 give two distinct networks.
        val network = ShadowNetwork.newInstance(1)
        val other = ShadowNetwork.newInstance(2)
        callback.onAvailable(network)
        callback.onAvailable(other)
        // Losing one of two networks leaves the device connected through the other.
        callback.onLost(network)
        callback.onBlockedStatusChanged(other, true)
        callback.onBlockedStatusChanged(other, false)
        callback.onLost(other)
        callback.onUnavailable()

        // Seven callbacks are expected to publish these six statuses: losing the first network
        // gives no Disconnected, and BLOCKED and UNBLOCKED follow the other network's blocked
        // flag.
        assertEquals(listOf(Connected(Connected.Reason.OTHER), Connected(Connected.Reason.OTHER), Disconnected(DisconnectReason.BLOCKED),
            Connected(Connected.Reason.UNBLOCKED), Disconnected(DisconnectReason.LOST), Disconnected(DisconnectReason.UNAVAILABLE)), published)
        // One property change is expected for each published status, six in all.
        assertEquals(6, propertyChanges)
    }

    @Test
    fun theAppIsOnlineOnlyWhileTheActiveNetworkIsConnected() {
        // The same instance answers differently after each setActiveNetworkInfo, so isOnline is
        // read from the current active network.
        val online = TordelorApplication.instance
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertTrue(online.isOnline)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        assertFalse(online.isOnline)
        // No active network at all also counts as offline.
        connectivity.setActiveNetworkInfo(null)
        assertFalse(online.isOnline)
    }
}
