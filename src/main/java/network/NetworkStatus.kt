/*
 * Models connectivity as Connected or Disconnected, each carrying an enum reason for the event
 * that produced it.
 */
package network

sealed class NetworkStatus {
  
  data class Connected(val reason: Reason) : NetworkStatus() {
    
    enum class Reason {
      UNBLOCKED,
      OTHER
    }
  }
  
  data class Disconnected(val reason: DisconnectReason) : NetworkStatus() {
    
    enum class DisconnectReason {
      BLOCKED,
      LOST,
      UNAVAILABLE
    }
  }
}
