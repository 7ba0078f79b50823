/*
 * Defines the closed set of diagnostic event kinds, each carrying the DeviceInformation snapshot
 * taken when it was built. Because the class is sealed, ParseEventSink's when can match every
 * subclass without an else branch.
 */
package app.diagnostics

sealed class Event(open val deviceInformation: DeviceInformation) {

    /**
     * The internal constructor means Log events can only be built inside this module.
     */
    data class Log internal constructor(
        val message: String,
        override val deviceInformation: DeviceInformation,
    ) : Event(deviceInformation)

    data class Login(
        val authority: String,
        val context: String,
        override val deviceInformation: DeviceInformation,
    ) : Event(deviceInformation)

    data class Logout(
        val authority: String,
        val context: String,
        override val deviceInformation: DeviceInformation,
    ) : Event(deviceInformation)

    data class HttpRequest(
        val requestTimeRoundTripMilliseconds: Long,
        val internalUrl: String,
        val statusCode: Int,
        override val deviceInformation: DeviceInformation,
    ) : Event(deviceInformation)
}
