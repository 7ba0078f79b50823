package app.observable

/**
 * Concrete [Publisher] implementation which stores callback listeners in
 * a [LinkedHashSet] (which guarantees order of callback invocation)
 */
public open class CallbackRegistry<T> : Publisher<T> {

    /**
     * Insertion-ordered, so listeners fire in the order added; adding the same callback again is
     * ignored.
     */
    private val callbacks: MutableSet<(T) -> Unit> = linkedSetOf()

    override fun removeListener(callback: (T) -> Unit) = synchronized(callbacks) {
        callbacks.remove(callback)
        Unit
    }

    override fun addListener(callback: (T) -> Unit) = synchronized(callbacks) {
        callbacks.add(callback)
        Unit
    }

    /**
     * The lock is held during callbacks, so a callback that adds or removes listeners throws
     * ConcurrentModificationException.
     */
    override fun publish(value: T) = synchronized(callbacks) {
        callbacks.forEach { it.invoke(value) }
    }
}
