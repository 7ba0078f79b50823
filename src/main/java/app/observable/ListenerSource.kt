package app.observable

/**
 * Source which broadcasts events to registered listeners
 */
interface ListenerSource<T> {

    /**
     * Remove the given listener callback from the collection of registered event callbacks
     */
    fun removeListener(callback: (T) -> Unit)

    /**
     * Add the given listener callback to the list of event callbacks that will be invoked
     * whenever this [Publisher] publishes some events
     */
    fun addListener(callback: (T) -> Unit)
}
