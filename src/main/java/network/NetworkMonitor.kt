/*
 * Registers a StatusCallback for a default NetworkRequest as soon as the monitor is built, and
 * turns each system callback into a NetworkStatus. Each handled callback stores the new value in
 * status, raises a bindable property change and publishes the value to subscribers of changes.
 * status stays null until the first callback arrives. isConnected ignores status and queries the
 * ConnectivityManager on every read.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.core.content.getSystemService
import network.NetworkStatus.Connected
import network.NetworkStatus.Connected.Reason.OTHER
import network.NetworkStatus.Connected.Reason.UNBLOCKED
import network.NetworkStatus.Disconnected
import network.NetworkStatus.Disconnected.DisconnectReason
import app.observable.CallbackRegistry

/**
 * Keeps the latest network status and publishes every change reported by the system.
 */
class NetworkMonitor(context: Context) : androidx.databinding.BaseObservable() {
  
  val changes = CallbackRegistry<NetworkStatus>()
  
  private val appContext = context.applicationContext
  
  /**
   * Lazy, so the callback object is created on first access, which happens at registration in
   * init.
   */
  private val callback = lazy { StatusCallback() }
  
  var status: NetworkStatus? = null
    private set
  
  /**
   * Runs after the property initializers above, so changes and callback exist before any system
   * callback arrives; without the service nothing is registered.
   */
  init {
    appContext.getSystemService<ConnectivityManager>()?.apply {
      registerNetworkCallback(NetworkRequest.Builder().build(), callback.value)
    }
  }
  
  val isConnected: Boolean
    get() = appContext.getSystemService<ConnectivityManager>()
        ?.activeNetworkInfo
        ?.isConnected ?: false
  
  inner class StatusCallback : ConnectivityManager.NetworkCallback() {
    
    private val networks = HashSet<Network>()
    
    @Synchronized override fun onAvailable(network: Network) {
      networks.add(network)
      val status = Connected(OTHER)
      this@NetworkMonitor.status = status
      notifyPropertyChanged(5)
      changes.publish(status)
    }
    
    @Synchronized override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
      // Unblocking reports Connected(UNBLOCKED) whatever other networks exist, and blocking always
      // reports Disconnected(BLOCKED).
      val status = if (!blocked) Connected(UNBLOCKED) else Disconnected(Disconnected.DisconnectReason.BLOCKED)
      this@NetworkMonitor.status = status
      notifyPropertyChanged(5)
      changes.publish(status)
    }
    
    @Synchronized override fun onLost(network: Network) {
      networks.remove(network)
      // With two networks available, losing one leaves the set non-empty and nothing is published;
      // only losing the last one yields Disconnected(LOST).
      if (networks.isNotEmpty()) return
      val status = Disconnected(DisconnectReason.LOST)
      this@NetworkMonitor.status = status
      notifyPropertyChanged(5)
      changes.publish(status)
    }
    
    @Synchronized override fun onUnavailable() {
      val status = Disconnected(DisconnectReason.UNAVAILABLE)
      this@NetworkMonitor.status = status
      notifyPropertyChanged(5)
      changes.publish(status)
    }
  }
}
