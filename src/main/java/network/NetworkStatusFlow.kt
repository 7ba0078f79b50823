/*
 * Provides a connectivity check and a producer that feeds NetworkStatus values into a coroutine
 * channel. collectStatus registers a ChannelCallback for networks with the internet capability and
 * sends an initial status based on the active network info. It then suspends until the channel
 * closes and unregisters the callback at that point. ChannelCallback rechecks the active network
 * before reporting a loss or unavailability, so a still-connected network suppresses the
 * Disconnected value. No send suspends, since each one uses trySend.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.getSystemService
import network.NetworkStatus.Connected
import network.NetworkStatus.Connected.Reason.OTHER
import network.NetworkStatus.Connected.Reason.UNBLOCKED
import network.NetworkStatus.Disconnected
import network.NetworkStatus.Disconnected.DisconnectReason
import network.NetworkStatus.Disconnected.DisconnectReason.BLOCKED
import network.NetworkStatus.Disconnected.DisconnectReason.LOST
import network.NetworkStatus.Disconnected.DisconnectReason.UNAVAILABLE
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

object NetworkStatusFlow {
  
  /**
   * Returns false when either the service or the active network info is missing.
   */
  fun isNetworkConnected(context: Context): Boolean {
    return with(context.applicationContext) {
      val connectivityManager = getSystemService<ConnectivityManager>()
      connectivityManager
          ?.activeNetworkInfo
          ?.isConnected == true
    }
  }
  
  /**
   * Sends the current status, then forwards system callbacks until the channel is closed.
   */
  suspend fun ProducerScope<NetworkStatus>.collectStatus(context: Context) {
    return with(context.applicationContext) {
      val connectivityManager = getSystemService<ConnectivityManager>()

      // Without the service nothing is registered or sent, and the function returns at once
      // instead of waiting for close.
      if (connectivityManager == null) {
        return
      }
      else {
        // The callback is registered before the initial value is sent, so a callback may deliver a
        // status ahead of that value.
        val networkCallback = ChannelCallback(context, this@collectStatus)
        
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback
        )
        
        // trySend drops the value instead of suspending when the channel cannot take it.
        trySend(
            if (isNetworkConnected(context))
              Connected(OTHER)
            else
              Disconnected(DisconnectReason.UNAVAILABLE)
        )
        
        // Suspends until the channel is closed or the producer is cancelled, and only then
        // unregisters the callback.
        this@collectStatus.awaitClose { connectivityManager.unregisterNetworkCallback(networkCallback) }
      }
    }
  }
  
  private class ChannelCallback(
      private val context: Context,
      private val channel: ProducerScope<NetworkStatus>
  ) : ConnectivityManager.NetworkCallback() {
    
    private fun isConnected() = isNetworkConnected(context)
    
    override fun onAvailable(network: Network) {
      channel.trySend(Connected(Connected.Reason.OTHER))
    }
    
    override fun onUnavailable() {
      super.onUnavailable()
      if (!isConnected()) {
        channel.trySend(Disconnected(UNAVAILABLE))
      }
    }
    
    override fun onLost(network: Network) {
      // If another network is still connected, losing this one sends nothing.
      if (!isConnected()) {
        channel.trySend(Disconnected(LOST))
      }
    }
    
    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
      channel.trySend(
          when {
            !blocked                  -> Connected(UNBLOCKED)
            // When blocked while another network is connected, the else branch returns from the
            // method without sending anything.
            blocked && !isConnected() -> Disconnected(BLOCKED)
            else                      -> return
          }
      )
    }
  }
}
