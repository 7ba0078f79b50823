package app.observable

/**
 * A [Publisher] implementation which stores the last published value as a property
 * which can be accessed using the [value] getter.
 * When messages are published to this object (via the [publish] method) they
 * replace the [value], and are then broadcast to all registered listeners.
 *
 * When listeners are registered they will immediately receive the message currently stored
 * as the value until a new message is published
 */
public class StateHolder<T : Any> : Publisher<T> {

    var value: T? = null
        private set

    private val delegate: Publisher<T> = CallbackRegistry()

    /**
     * Locking this too means a new listener cannot miss or receive twice a value published at the
     * same time.
     */
    @Synchronized
    override fun addListener(callback: (T) -> Unit) {
        // Nothing is replayed before the first publish.
        value?.also(callback::invoke)
        delegate.addListener(callback)
    }

    @Synchronized
    override fun publish(value: T) {
        this.value = value
        delegate.publish(value)
    }

    /**
     * This only takes the delegate's lock, not this object's.
     */
    override fun removeListener(callback: (T) -> Unit): Unit =
        delegate.removeListener(callback)
}
