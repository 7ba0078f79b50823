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
     * Iterates over a copy, so a callback may add or remove listeners (LoadHomeAction removes itself).
     */
    override fun publish(value: T) = synchronized(callbacks) {
        callbacks.toList().forEach { it.invoke(value) }
    }
}
