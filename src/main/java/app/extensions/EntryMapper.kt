/*
 * Function object that hands each map entry to the wrapped transform.
 */
package app.extensions

class EntryMapper<K, V, R>(private val transform: (Map.Entry<K, V>) -> R) : (Map.Entry<K, V>) -> R {
    override fun invoke(entry: Map.Entry<K, V>): R = transform(entry)
}
