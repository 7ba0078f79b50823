package app.diagnostics

/**
 * Can accept events and send them to some network endpoint
 */
interface EventSink {
    /**
     * ParseEventSink drops the event when loggingEnabled is false.
     */
    fun send(event: Event, loggingEnabled: Boolean)
}
