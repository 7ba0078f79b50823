/*
 * Gives goods through value on the first read only, atomically; later reads return null.
 */
package app.dialogs

import java.util.concurrent.atomic.AtomicBoolean

class OneShot<T>(val goods: T) {
    private val retrieved = AtomicBoolean(false)
    val value: T?
        get() = if (retrieved.compareAndSet(false, true)) goods else null
}
