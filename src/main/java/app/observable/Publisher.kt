package app.observable

/**
 * Component capable of publishing broadcast messages to registered listeners.
 * Listeners are callback functions and can register via the
 * [addListener] and [removeListener] methods.
 * Listeners registered this way will receive any messages published to this object
 * via the [publish] method
 */
public interface Publisher<T>: ListenerSource<T> {

    /**
     * Publish [value] to all registered listener callbacks
     */
    fun publish(value: T)
}
