package app.diagnostics

/**
 * Static class for providing and Vending [EventSink]
 */
object EventSinkHolder {

    private var sink: EventSink? = null

    /**
     * Synchronized so concurrent first callers share a single lazily created sink.
     */
    @Synchronized
    fun getSink(): EventSink {
        return sink ?: ParseEventSink().also {
            sink = it
        }
    }
}
